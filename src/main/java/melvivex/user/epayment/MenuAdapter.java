package melvivex.user.epayment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melvivex.user.epaymentrain.R;

/**
 * Menu's tiles. A tile shows its picture and title, and a tap opens its screen; "Settings/Help"
 * offers a choice of screens.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder>
{
	Context context;
	List<MenuItem> items;

	public MenuAdapter(Context context, List<MenuItem> items)
	{
		this.context = context;
		this.items = items;
	}

	static class Holder extends RecyclerView.ViewHolder
	{
		ImageView image;
		TextView title;

		Holder(View view)
		{
			super(view);
			image = (ImageView) view.findViewById(R.id.image);
			title = (TextView) view.findViewById(R.id.title);
		}
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position)
	{
		final MenuItem item = items.get(position);
		holder.image.setImageResource(item.image);
		holder.title.setText(item.title);
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				open(item.title);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	void open(String title)
	{
		Class<?> screen;
		switch (title)
		{
			case "Manage Wallet": screen = Managewallet.class; break;
			case "Transfer Money": screen = Transfer.class; break;
			case "Electricity Bills": screen = BillerDetails.class; break;
			case "Cable TV": screen = CableTv.class; break;
			case "Airtime": screen = AirtimeDetails.class; break;
			case "Data Bundles": screen = DataDetails.class; break;
			case "Account History": screen = TransactionStatus2.class; break;
			default:
				final Class<?>[] screens = {Password.class, Printer2.class, Support.class};
				new AlertDialog.Builder(context).setTitle(title)
					.setItems(new String[]{"Change Password", "Connect Printer", "Support"}, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							context.startActivity(new Intent(context, screens[which]));
						}
					}).show();
				return;
		}
		context.startActivity(new Intent(context, screen));
	}
}
