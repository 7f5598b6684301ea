package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (wallet-host, billing, paygate and wallet-service), which can't be
 * had here. It serves every route the app calls on 127.0.0.1, over HTTPS on 443, from
 * state kept in memory and seeded from stubs/seed.json. The app's host names reach it through
 * the JVM hosts file, and its certificate is the trust store's (both made by prepare.sh).
 */
public class StubServer implements HttpHandler
{
	static final int PAGE_SIZE = 5;
	static StubServer running;

	final JSONObject seed;
	final Map<String, JSONObject> agents = new HashMap<>();
	final Map<String, String> devices = new HashMap<>();
	final List<JSONObject> transactions = new ArrayList<>();
	final SecureRandom random = new SecureRandom();
	int nextId = 2001;

	StubServer(JSONObject seed) throws JSONException
	{
		this.seed = seed;
		JSONArray list = seed.getJSONArray("agents");
		for (int i = 0; i < list.length(); i++)
			agents.put(list.getJSONObject(i).getString("phone"), list.getJSONObject(i));
		list = seed.getJSONArray("transactions");
		for (int i = 0; i < list.length(); i++)
			transactions.add(list.getJSONObject(i));
	}

	/** Starts the server once for this JVM; the key store is the one the trust store names. */
	public static synchronized void start() throws Exception
	{
		if (running != null)
			return;
		running = new StubServer(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8)));
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(factory.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", running);
		https.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		String answer;
		try
		{
			Map<String, String> p = params(body, exchange.getRequestURI().getRawQuery());
			synchronized (this)
			{
				answer = route(path.substring(path.lastIndexOf('/') + 1), p);
			}
			if (answer == null)
			{
				code = 404;
				answer = "No route " + path;
			}
		}
		catch (JSONException | RuntimeException e)
		{
			code = 400;
			answer = "Bad request: " + e.getMessage();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/** The form fields, JSON fields and query parameters of a request, as one map of strings. */
	static Map<String, String> params(String body, String query) throws JSONException
	{
		Map<String, String> p = new HashMap<>();
		if (body.trim().startsWith("{"))
		{
			JSONObject json = new JSONObject(body);
			for (Iterator<String> keys = json.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				p.put(key, json.getString(key));
			}
			body = "";
		}
		for (String text : new String[]{body, query == null ? "" : query})
			for (String pair : text.split("&"))
				if (pair.contains("="))
					p.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return p;
	}

	String route(String route, Map<String, String> p) throws JSONException
	{
		if (route.startsWith("verify_"))
			return verifyAccount(p.get("accountnumber"));
		switch (route)
		{
			case "login": return login(p);
			case "update_details": return updateDetails(p);
			case "get_details":
			case "get_wallet": return wallet(p.get("device"));
			case "settle": return settle(p.get("device"));
			case "webhook": return webhook(p);
			case "change_password": return changePassword(p);
			case "getPrices": return new JSONObject().put("prices", seed.getJSONObject("prices").optJSONArray(p.get("code")) == null
					? new JSONArray() : seed.getJSONObject("prices").getJSONArray(p.get("code"))).toString();
			case "airtime":
			case "electricity":
			case "bundle":
			case "cable":
			case "transfer": return sale(p);
			case "bill_status": return billStatus(p.get("transaction"));
			case "settlement": return settlement(p);
			case "verify": return statusCode(find(p.get("id")));
			default: return null;
		}
	}

	static String money(double amount)
	{
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	JSONObject agentOf(String device)
	{
		return device == null || !devices.containsKey(device) ? null : agents.get(devices.get(device));
	}

	String login(Map<String, String> p) throws JSONException
	{
		JSONObject agent = agents.get(p.get("phone"));
		if (agent == null || !agent.getString("password").equals(p.get("password")))
			return new JSONObject().put("message", "Invalid phone number or password").toString();
		devices.put(p.get("device"), agent.getString("phone"));
		JSONObject user = new JSONObject();
		for (String key : new String[]{"fname", "lname", "email", "phone", "pin", "terminal_id"})
			user.put(key, agent.getString(key));
		JSONObject answer = new JSONObject().put("message", "Authorized").put("user", user);
		for (String list : new String[]{"electricity", "cable", "vtu", "bundle", "banks"})
			answer.put(list, seed.getJSONArray(list));
		for (String list : new String[]{"transaction_types", "transaction_status"})
		{
			JSONArray names = seed.getJSONArray(list), rows = new JSONArray();
			for (int i = 0; i < names.length(); i++)
				rows.put(new JSONObject().put(list.replace("types", "type"), names.getString(i)));
			answer.put(list, rows);
		}
		return answer.toString();
	}

	String updateDetails(Map<String, String> p) throws JSONException
	{
		JSONObject agent = agentOf(p.get("device"));
		if (agent == null || !agent.getString("phone").equals(p.get("phone")) || p.get("terminal_id").isEmpty())
			return new JSONObject().put("status", "100").put("message", "This device is not signed in for that agent").toString();
		agent.put("terminal_id", p.get("terminal_id"));
		return new JSONObject().put("status", "200").put("message", "Terminal ID saved").toString();
	}

	String wallet(String device) throws JSONException
	{
		JSONObject agent = agentOf(device);
		if (agent == null)
			return new JSONObject().put("message", "Unknown device").toString();
		double balance = agent.getDouble("balance"), commission = agent.getDouble("commission");
		return new JSONObject().put("balance", new JSONObject().put("balance", money(balance))
				.put("commission", money(commission)).put("net", money(balance + commission))).toString();
	}

	String settle(String device) throws JSONException
	{
		JSONObject agent = agentOf(device);
		if (agent == null)
			return "Unknown device";
		double commission = agent.getDouble("commission");
		if (commission <= 0)
			return "You have no commission to cash out";
		agent.put("balance", agent.getDouble("balance") + commission).put("commission", 0);
		return "Commission of N" + money(commission) + " was cashed out to your wallet";
	}

	String webhook(Map<String, String> p) throws JSONException
	{
		JSONObject agent = agentOf(p.get("device"));
		if (agent == null)
			return "Unknown device";
		double amount = Double.parseDouble(p.get("amount"));
		agent.put("balance", agent.getDouble("balance") + amount);
		return "Your wallet was funded with N" + money(amount) + " (" + p.get("ref") + ")";
	}

	String changePassword(Map<String, String> p) throws JSONException
	{
		JSONObject agent = agentOf(p.get("terminal_id"));
		String message;
		if (agent == null)
			message = "Unknown device";
		else if (!agent.getString("password").equals(p.get("password1")))
			message = "The current password is not correct";
		else
		{
			agent.put("password", p.get("password2"));
			message = "Password update was successful!";
		}
		return new JSONObject().put("message", message).toString();
	}

	String verifyAccount(String account) throws JSONException
	{
		String name = seed.getJSONObject("accounts").optString(account == null ? "" : account, null);
		if (name == null)
			return new JSONObject().put("status", "100").put("message", "Account " + account + " could not be verified").toString();
		return new JSONObject().put("status", "200").put("message", new JSONObject().put("name", name)).toString();
	}

	/**
	 * Debits the wallet when it covers the amount and adds the commission; records the sale, with
	 * the provider's reply (an electricity token or receipt), and answers its reference.
	 */
	String sale(Map<String, String> p) throws JSONException
	{
		JSONObject agent = agentOf(p.get("device"));
		if (agent == null)
			return "Unknown device";
		double amount = Double.parseDouble(p.get("amount")), before = agent.getDouble("balance");
		boolean paid = amount > 0 && amount <= before;
		double commission = paid ? Math.round(amount * seed.getDouble("commission_percent")) / 100.0 : 0;
		String type = p.get("transaction_type");
		JSONObject message = new JSONObject().put("name", p.get("benname"));
		if (!paid)
			message.put("reason", "Insufficient wallet balance");
		if (type.endsWith("PREPAID"))
			message.put("Token", paid ? digits(20) : "");
		if (type.endsWith("POSTPAID"))
			message.put("receipt", paid ? "RC" + digits(10) : "");
		if (paid)
			agent.put("balance", before - amount).put("commission", agent.getDouble("commission") + commission);
		String id = "EP" + nextId++;
		transactions.add(new JSONObject().put("id", id).put("agent", agent.getString("phone"))
				.put("transaction_type", type).put("amount", money(amount)).put("bname", p.get("benname"))
				.put("account_number", p.get("account_number")).put("bank", p.get("bank"))
				.put("sender_phone", p.get("customer_phone") == null ? "" : p.get("customer_phone"))
				.put("transaction_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("transaction_status", paid ? "SUCCESSFUL" : "FAILED").put("pa", money(commission))
				.put("balance_before", money(before)).put("balance_after", money(agent.getDouble("balance")))
				.put("reply", new JSONObject().put("status", paid ? "200" : "100").put("message", message)));
		return id;
	}

	String digits(int count)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++)
			text.append(random.nextInt(10));
		return text.toString();
	}

	JSONObject find(String id)
	{
		for (JSONObject transaction : transactions)
			if (transaction.optString("id").equals(id))
				return transaction;
		return null;
	}

	static String statusCode(JSONObject transaction)
	{
		String status = transaction == null ? "FAILED" : transaction.optString("transaction_status");
		return status.equals("SUCCESSFUL") ? "200" : status.equals("PENDING") ? "300" : "100";
	}

	String billStatus(String id) throws JSONException
	{
		JSONObject transaction = find(id);
		if (transaction == null)
			return new JSONObject().put("status", "100").put("message", "Unknown transaction " + id).toString();
		return new JSONObject(transaction.getJSONObject("reply").toString()).put("status", statusCode(transaction)).toString();
	}

	/** The device's agent's transactions, newest first, narrowed by type and date, a page at a time. */
	String settlement(Map<String, String> p) throws JSONException
	{
		JSONObject agent = agentOf(p.get("device"));
		String type = p.get("type"), date = p.get("prd");
		JSONArray rows = new JSONArray();
		for (int i = transactions.size() - 1; i >= 0; i--)
		{
			JSONObject t = transactions.get(i);
			if (agent == null || !t.getString("agent").equals(agent.getString("phone"))
					|| type != null && !t.getString("transaction_type").equals(type)
					|| date != null && !t.getString("transaction_date").startsWith(date))
				continue;
			JSONObject row = new JSONObject(t.toString());
			row.remove("reply");
			row.remove("agent");
			rows.put(row.put("fee", "0").put("settled_on", t.getString("transaction_date"))
					.put("resp", Base64.getEncoder().encodeToString(t.getJSONObject("reply").toString().getBytes(StandardCharsets.UTF_8))));
		}
		int lastPage = Math.max(1, (rows.length() + PAGE_SIZE - 1) / PAGE_SIZE);
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.length(), page * PAGE_SIZE); i++)
			data.put(rows.get(i));
		return new JSONObject().put("transactions", new JSONObject().put("last_page", lastPage)
				.put("current_page", page).put("data", data)).toString();
	}
}
