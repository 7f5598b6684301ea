package melvivex.user.epayment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import melvivex.user.epaymentrain.R;

/**
 * Settlement's rows: type, amount, date and status. A tap selects the transaction and opens
 * TransactionDetails.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.Holder>
{
	ArrayList<Receipt> transactions;

	public TransactionAdapter(ArrayList<Receipt> transactions)
	{
		this.transactions = transactions;
	}

	static class Holder extends RecyclerView.ViewHolder
	{
		TextView type, amount, date, status;

		Holder(View view)
		{
			super(view);
			type = (TextView) view.findViewById(R.id.type);
			amount = (TextView) view.findViewById(R.id.amount);
			date = (TextView) view.findViewById(R.id.date);
			status = (TextView) view.findViewById(R.id.status);
		}
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position)
	{
		final Receipt transaction = transactions.get(position);
		holder.type.setText(transaction.transactionType);
		holder.amount.setText("Amount: N" + transaction.total);
		holder.date.setText(transaction.date);
		holder.status.setText(transaction.status);
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Settlement.selectedTransaction = transaction;
				Context context = v.getContext();
				context.startActivity(new Intent(context, TransactionDetails.class));
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return transactions.size();
	}
}
