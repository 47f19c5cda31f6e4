package app.messages;

import app.document.DocumentRecord;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * The Class AttachmentAdapter.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {
	
	/** The activity. */
	private Activity activity;
	
	/** The items. */
	private List<DocumentRecord> items;

	/**
	 * The Class AttachmentViewHolder.
	 */
	class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


		/** The container. */
		View container;
		
		/** The name view. */
		TextView nameView;
		
		/** The size view. */
		TextView sizeView;
		
		/** The icon view. */
		ImageView iconView;

		/**
		 * Instantiates a new attachment view holder.
		 *
		 * @param itemView the item view
		 */
		public AttachmentViewHolder(View itemView) {
			// The three text and image views are looked up by id in the inflated row, and the
			// click listener goes only on the root container, so the whole row is the tap target.
			super(itemView);
			container = itemView.findViewById(R.id.root_container);
		    nameView = (TextView) itemView.findViewById(R.id.item_message_attachment_name);
		    sizeView = (TextView) itemView.findViewById(R.id.item_message_attachment);
		    iconView = (ImageView) itemView.findViewById(R.id.item_message_attachment_icon);

			container.setOnClickListener(this);
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			try {
			    // The tag holds the adapter position stored by onBindViewHolder, so it must be set
			    // before any click can arrive; the file name and MIME type are both read from that
			    // item.
			    int itemId = (int) v.getTag();			    
			    final Intent intent = new Intent();
			    intent.setAction(android.content.Intent.ACTION_VIEW);
			    // This path must match the one onBindViewHolder builds for the size, since both
			    // locate the same file by the item's code.
			    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "SG-Distribution/messages/attachments" + File.separator + items.get(itemId).getCode()));
			    // The item's status value is passed as the MIME type, so a viewer app is chosen by
			    // that value.
			    intent.setDataAndType(uri , items.get(itemId).getStatus().getValue());
			    activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				UiHelper.showSimpleMessageDialog(activity, R.string.message_title, e.getMessage());
			}
		}

	}

	/**
	 * Instantiates a new attachment adapter.
	 *
	 * @param items the items
	 * @param activity the activity
	 */
	AttachmentAdapter(List<DocumentRecord> items, Activity activity) {
		this.items = items;		
		this.activity = activity;
	}	

	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemCount()
	 */
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Format size.
	 *
	 * @param fileSizeInKB the file size in KB
	 * @return the string
	 */
	public String formatSize(long fileSizeInKB) {
		// The input is already whole kilobytes. For example, 2048 KB gives 2.0 MB, shown as "2
		// MB", and 1536 KB gives "1.5 MB".
		double fileSizeInMB = (double)fileSizeInKB/(double)1024;
		String s;
		NumberFormat df = new DecimalFormat("#.##",
                DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		// Only sizes strictly above 1 MB are shown in MB, so exactly 1024 KB is shown as "1024
		// KB". The English symbols keep the decimal point a dot in every locale.
		if(fileSizeInMB > 1) {
			s = df.format(fileSizeInMB);
			s += " MB";
		} else {
			s = df.format(fileSizeInKB);
			s += " KB";
		}
		return s;
	}

	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder, int)
	 */
	@Override
	public void onBindViewHolder(AttachmentViewHolder holder, int position) {
		// The position stored here is what AttachmentViewHolder.onClick reads back to find the
		// item.
		holder.container.setTag(position);
		// An item with an empty code shows the generic message label instead of a name.
		if(!items.get(position).getCode().isEmpty()) {
			holder.nameView.setText(items.get(position).getCode());
		} else {
			holder.nameView.setText(R.string.message);
		}
		String mime = items.get(position).getStatus().getValue(); 
		int iconRes = UiHelper.getMimeTypeIconResId(mime);
		holder.iconView.setImageResource(iconRes);
		
		File targetFileInExternalStorage = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/messages/attachments" + File.separator + items.get(position).getCode());
		// The size text is set only when the file exists on external storage. Otherwise it is
		// cleared, so a recycled row does not keep the size from an earlier item.
		if(targetFileInExternalStorage.exists()) { 
			// Integer division drops the remainder, so any file under 1024 bytes shows as "0 KB".
			long fileSizeInKB = targetFileInExternalStorage.length() / 1024; 
			String size = formatSize(fileSizeInKB);
			holder.sizeView.setText(size);
		} else {
			holder.sizeView.setText("");
		}
		
	}

	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
	 */
	@Override
	public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AttachmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_attachment, parent ,false));
	}
}
