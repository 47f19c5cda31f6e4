package app.messages;

import app.document.DocumentHeader;
import app.util.DateTimeUtils;

import com.sg.norsalor.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

/**
 * The Class MessageListAdapter.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder>{
	
	/**
	 * The listener for clicks on message items, registered with
	 * {@link MessageListAdapter#setListener(OnMessageClickListener)}.
	 */
	public interface OnMessageClickListener {
		
		/**
		 * On item click.
		 *
		 * @param position the position
		 */
		void onItemClick(int position);
	}
	
	/** The messages. */
	private List<DocumentHeader> messages; 
	
	/** The context. */
	private final Context context;
	
	/** The listener. */
	private OnMessageClickListener listener;

	/**
	 * Instantiates a new message list adapter.
	 *
	 * @param context the context
	 * @param messages the messages
	 */
	MessageListAdapter(Context context, List<DocumentHeader> messages) {	
		this.context = context;
		this.messages = messages;
	}
	
	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemCount()
	 */
	@Override
	public int getItemCount() {
		return messages.size();
	}
	
	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// Rows alternate between type 0 and type 1 by position parity. The type only selects the
		// background colour.
		switch (position % 2) {
		case 0:
             return 0;
        case 1:
             return 1;
        }
        // This line is never reached, because position % 2 is always 0 or 1 for the non-negative
        // positions RecyclerView supplies.
        return 0;
    }
	
	/**
	 * Gets the messages.
	 *
	 * @return the messages
	 */
	public List<DocumentHeader> getMessages() {
		return messages;
	}
	
	/**
	 * The Class MessageViewHolder.
	 */
	class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		
		/** The title view. */
		DmTextView titleView;
		
		/** The date view. */
		DmTextView dateView;
		
		/** The time view. */
		DmTextView timeView;
		
		/** The status icon. */
		AppCompatImageView statusIcon;
		
		/** The icon view. */
		AppCompatImageView iconView;
		
		/** The root. */
		View root;
		
		/** The view type. */
		int viewType;

		/**
		 * Instantiates a new message view holder.
		 *
		 * @param itemView the item view
		 * @param viewType the view type
		 */
		public MessageViewHolder(View itemView, int viewType) {
			super(itemView);
			root = itemView.findViewById(R.id.root_container);
			titleView = (DmTextView) itemView.findViewById(R.id.message_sender);
			dateView = (DmTextView) itemView.findViewById(R.id.message_list_item_date);
			timeView = (DmTextView) itemView.findViewById(R.id.message_list_item_time);
			statusIcon = (AppCompatImageView) itemView.findViewById(R.id.message_seen_icon);
			iconView = (AppCompatImageView) itemView.findViewById(R.id.message_list_item_icon);
			this.viewType = viewType;
			root.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// Reads the holder's current adapter position. A listener must be set
			// through setListener before the first click.
			int itemPosition = getAdapterPosition();
			if (itemPosition == RecyclerView.NO_POSITION) {
				return;
			}
			listener.onItemClick(itemPosition);			
		}
	}
	
	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder, int)
	 */
	@Override
	public void onBindViewHolder(MessageViewHolder holder, int position) {
		// The tag must be refreshed on every bind, because holders are recycled across different
		// positions.
		holder.root.setTag(position);
		// The colour comes from the holder's view type, which is fixed when the holder is created.
		// Even rows get the second-step colour.
		switch (holder.viewType) {
		case 0:
			holder.root.setBackgroundColor(context.getResources().getColor(R.color.second_step_color));
			break;
        case 1:
        	holder.root.setBackgroundColor(context.getResources().getColor(R.color.first_step_color));
			break;
        }

		DocumentHeader message = messages.get(position);
		holder.titleView.setText(message.getName());
		// Status "3" or "4" is drawn in normal weight with the open icon, and every other status
		// in bold. Both branches set the weight and icon, so recycled rows never keep stale
		// styling.
		if (message.getStatus().getValue().equals("3") || message.getStatus().getValue().equals("4")) {
			holder.titleView.setTypeface(holder.titleView.getTypeface(), Typeface.NORMAL);
			holder.iconView.setImageResource(R.drawable.ic_document_open_red);
		} else {
			holder.titleView.setTypeface(holder.titleView.getTypeface(), Typeface.BOLD);
			holder.iconView.setImageResource(R.drawable.ic_document_red);
		}
		String msgDate = String.format("%s %s", context.getString(R.string.date), DateTimeUtils.formatDate(message.getStartDate()));
		holder.dateView.setText(msgDate);
		String msgTime = String.format("%s %s", context.getString(R.string.time), DateTimeUtils.formatTimeOfDay(message.getStartDate()));
		holder.timeView.setText(msgTime);
		// A note value of "2" shows the status icon and the unseen colour. Both branches reset the
		// colour for the same recycling reason.
		if (message.getNote().equalsIgnoreCase("2")) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.titleView.setTextColor(context.getResources().getColor(R.color.unseen_message));
		} else {
			holder.statusIcon.setVisibility(View.GONE);
			holder.titleView.setTextColor(context.getResources().getColor(R.color.title));
		}
	}

	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
	 */
	@Override
	public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		switch (viewType) {
		case 0:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message, parent, false);
            break;
        case 1:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message, parent, false);
            break;
        }
		// Only view types 0 and 1 inflate a view. Any other type would return a null holder.
		return view != null ? new MessageViewHolder(view, viewType) : null;
	}
	
	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public void setListener(OnMessageClickListener listener) {
		this.listener = listener;
	}
}
