package app.messages;

import app.document.DocumentHeader;
import app.util.DateTimeUtils;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.base.BaseFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The Class MessageDetailFragment.
 */
public class MessageDetailFragment extends BaseFragment {

	/** The message. */
	private DocumentHeader message;
	
	/** The sender view. */
	private TextView senderView;
	
	/** The body view. */
	private TextView bodyView;
	
	/** The date view. */
	private TextView dateView;
	
	/** The time view. */
	private TextView timeView;
	
	/** The status icon. */
	private AppCompatImageView statusIcon;
	
	/** The attachments view. */
	private RecyclerView attachmentsView;
	
	/** The label shown when the message has attachments. */
	private TextView emptyView;

	/**
	 * New instance.
	 *
	 * @param message the message
	 * @return the message detail fragment
	 */
	public static MessageDetailFragment newInstance(DocumentHeader message) {
		Bundle args = new Bundle();
		MessageDetailFragment mdf = new MessageDetailFragment();
		// The message is held in a field, not in the Bundle, so it does not survive the fragment
		// being recreated by the system; onResume then closes it.
		mdf.message = message;
		mdf.setArguments(args);
		return mdf;
	}
	
	/**
	 * Bind data.
	 */
	private void bindData() {
		// The label is hidden for a null or empty list and shown only once an adapter has been
		// attached.
		if (message.getItems() == null || message.getItems().size() == 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			AttachmentAdapter attachmentAdapter = new AttachmentAdapter(message.getItems(), getActivity());
			attachmentsView.setAdapter(attachmentAdapter);
			emptyView.setVisibility(View.VISIBLE);
		}
		senderView.setText(String.format(getString(R.string.msg_from), message.getName()));
		bodyView.setText(message.getDescription());
		dateView.setText(DateTimeUtils.formatDate(message.getStartDate()));
		timeView.setText(String.format("%s %s", getString(R.string.time), DateTimeUtils.formatTime(message.getStartDate().getTime())));
		// A note value of "2" shows the status icon, the same rule MessageListAdapter uses for its
		// rows.
		if (message.getNote().equalsIgnoreCase("2")) {
			statusIcon.setVisibility(View.VISIBLE);
		} else {
			statusIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Mark as seen.
	 */
	private void markAsSeen() {
		final Intent intent = new Intent();
		intent.putExtra("USER_MESSAGE_ID", message.getParentId());
		intent.putExtra("USER_ID", message.getUser().getId());
		// The seen notice is sent with no progress dialog, so it runs in the background without
		// blocking the screen.
		intent.putExtra("SHOW_PROGRESS_DIALOG", false);
		// This runs on every resume, so the request is sent again each time the fragment comes
		// back to the front.
		RestServiceController.getInstance().sendRequest(getActivity(), "ACTION_TYPE_SET_MESSAGE_USER_AS_SEEN", intent, null);
	}

	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
		View view = inflater.inflate(R.layout.fragment_message_detail, container, false);
		senderView = (TextView) view.findViewById(R.id.message_sender);
		bodyView = (TextView) view.findViewById(R.id.message_detail_body);
		dateView = (TextView) view.findViewById(R.id.message_detail_date);
		timeView = (TextView) view.findViewById(R.id.message_detail_time);
		attachmentsView = (RecyclerView) view.findViewById(R.id.message_detail_list);
		emptyView = (TextView) view.findViewById(R.id.message_detail_attachments_label);
		statusIcon = (AppCompatImageView) view.findViewById(R.id.message_seen_icon);
		// The layout manager is set here, while the adapter is set later in bindData, and only
		// when there are attachments.
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		attachmentsView.setLayoutManager(llm);
		return view;
	}
	
	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (message == null) {
			getParentFragmentManager().popBackStack();
			return;
		}
		bindData();
		markAsSeen();
	}
}
