/*
 * Shows the current user's locally stored messages in a list, keeps that list up to date from
 * local broadcasts, and sends taps on to a detail screen. The messages field and the adapter hold
 * the same list object, so changing one changes the other. A tap stores selectedMessage, and its
 * status value decides the next step: either the detail fragment opens at once, or a REST request
 * is sent and its result broadcast opens the detail later. The receiver is registered in onResume
 * and unregistered in onPause, so results that arrive while the fragment is paused are not handled
 * here. The host context must implement FragmentNavigator, because onAttach casts it.
 */
package app.messages;

import app.document.DocumentHeader;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;
import showcase.GuideConfig;
import showcase.GuideHelper;
import user.session.UserSessionPrefs;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class UserMessagesFragment.
 */
public class UserMessagesFragment extends BaseFragment implements MessageListAdapter.OnMessageClickListener {

	/** The navigator. */
	private FragmentNavigator navigator;

	/** The messages. */
	private List<DocumentHeader> messages;
	
	/** The adapter. */
	private MessageListAdapter adapter;
	
	/** The recycler view. */
	private RecyclerView recyclerView;
	
	/** The empty view. */
	private TextView emptyView;
	
	/**
	 * The Class MessageReceiver.
	 */
	class MessageReceiver extends BroadcastReceiver {
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Results of REST requests are told apart by their ACTION_TYPE extra. Only the
			// single-message and old-seen-messages types are handled, and every other type is
			// ignored.
			if(intent.getAction().equals("REQUEST_RESULT")) {
    	    	final String actionType = intent.getStringExtra("ACTION_TYPE");
				if(actionType != null && actionType.equalsIgnoreCase("ACTION_TYPE_GET_USER_MESSAGE")) {
					final Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
					// A missing result code defaults to 2, so it takes the error branch. Code 1
					// opens the detail for selectedMessage, which a tap must already have set
					// before requestMessage ran.
					int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
					if (callbackIntent != null) {
						if (resultCode == 1) {
							openMessageDetail();
						} else if (resultCode == 2) {
							String exceptionMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
							// The error dialog appears only when the exception message is present
							// and non-empty. Otherwise the failure passes silently.
							if (exceptionMessage != null && !exceptionMessage.equalsIgnoreCase("")) {
								String detailedMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
								UiHelper.showDetailedDialog(getActivity(), R.string.sync_error, exceptionMessage, detailedMessage);
							}
						}
					}
				} else if(actionType != null && actionType.equalsIgnoreCase("ACTION_TYPE_GET_USER_OLD_SEEN_MESSAGES")) {
					int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
					if (resultCode == 1) {
						final Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						if (callbackIntent != null) {
							long lastSeenMessageId = callbackIntent.getLongExtra("LAST_SEEN_MESSAGE_SRV_PK", -1);
							try {							
								// The list is reloaded from the local message service, not from
								// the broadcast itself. It is cleared and refilled in place
								// instead of replaced, because a new list assigned to the field
								// would leave the adapter showing the old object.
								List<DocumentHeader> fetched = fetchMessages();
								adapter.getMessages().clear();
								adapter.getMessages().addAll(fetched);
								adapter.notifyDataSetChanged();
								updateEmptyState();
							} catch (BusinessException be) {
								be.printStackTrace();
							}
						}
					}
				} 
			} else if(intent.getAction().equals("com.sg.norsalor.NEW_USER_MESSAGE_RECEIVED")) {
				try {
					// Each id falls back to -1 when its extra is missing, and that value is passed
					// to the lookup unchanged.
					long messageId = intent.getLongExtra("USER_MESSAGE_ID", -1);
					long userId = intent.getLongExtra("USER_ID", -1);
					DocumentHeader msg = ServiceLocator.getMessageService().findDocumentHeader(messageId, userId);
					// New messages go at the top, and only that one row is announced as inserted.
					// The empty state is refreshed afterwards.
					messages.add(0, msg);
					// The message is added through the shared list, so the adapter sees it at
					// position 0 without being given a new list.
					adapter.notifyItemInserted(0);
					updateEmptyState();
				} catch (BusinessException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/** The receiver. */
	private MessageReceiver receiver;
	
	/** The selected message. */
	private DocumentHeader selectedMessage;

	/**
	 * Request old seen messages.
	 */
	private void requestOldSeenMessages() {
		try {
			// The current user's id and the last seen server key from the local store go into the
			// request. The result comes back as a REQUEST_RESULT broadcast with
			// ACTION_TYPE_GET_USER_OLD_SEEN_MESSAGES, and the receiver then reloads the list.
			Long lastSeenMessageId = ServiceLocator.getMessageService().findLastSeenHeaderSrvPk(SessionManager.getInstance().getCurrentUserId());
			final Intent intent = new Intent();
			intent.putExtra("SHOW_PROGRESS_DIALOG", true);
			intent.putExtra("USER_ID", SessionManager.getInstance().getCurrentUserId());
			intent.putExtra("LAST_SEEN_MESSAGE_SRV_PK", lastSeenMessageId);
			RestServiceController.getInstance().sendRequest(getActivity(), "ACTION_TYPE_GET_USER_OLD_SEEN_MESSAGES", intent, null);
		} catch (BusinessException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.ui.base.BaseFragment#getTitleRes()
	 */
	@Override
	public int getTitleRes() {
		return R.string.messages;
	}
	
	/**
	 * Request message.
	 */
	private void requestMessage() {
		final Intent intent = new Intent();
        // The server key comes from getParentId and the local id from getId. When the result
        // broadcast carries code 1, the receiver calls openMessageDetail.
        intent.putExtra("USE_MESSAGE_SRV_PK", selectedMessage.getParentId());
        intent.putExtra("USER_MESSAGE_ID", selectedMessage.getId());
        intent.putExtra("USER_ID", selectedMessage.getUser().getId());
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        RestServiceController.getInstance().sendRequest(getActivity(), "ACTION_TYPE_GET_USER_MESSAGE", intent, null);
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.ui.base.BaseFragment#onToolbarAttached(androidx.appcompat.widget.Toolbar)
	 */
	@Override
	public void onToolbarAttached(Toolbar toolBar) {
		super.onToolbarAttached(toolBar);
		// The guide highlights the old-seen-messages menu item only when its view is already
		// cached. guide.start is called in both cases.
		final Guide guide = new Guide(getActivity(), "user message activity");
		final View itemToHighlight = getCachedView(R.id.menu_item_get_old_seen_messages);
		if (itemToHighlight != null)
			GuideHelper.showSequence(guide, itemToHighlight, R.string.guide_get_old_seen_messages, new GuideConfig.Builder().setShape(0).build());
		guide.start();
	}

	/**
	 * Gets the messages.
	 *
	 * @return the messages
	 * @throws BusinessException the business exception
	 */
	private List<DocumentHeader> fetchMessages() throws BusinessException {
		// Messages are listed for the user in the session. When there is none, they are listed for
		// the last logged-in user from preferences, looked up by server key. That lookup runs even
		// when a session user exists, and its result is used only in the fallback.
		List<DocumentHeader> allMsgs = new ArrayList<DocumentHeader>();
		UserData currentUser = SessionManager.getInstance()
				.getCurrentUser();
		Long lastUserId = UserSessionPrefs
				.getLastLoggedInUserId(getActivity());
		UserData usr = ServiceLocator.getUserService()
				.findUserBySrvPk(lastUserId);
		if (currentUser != null) {
			allMsgs.addAll(ServiceLocator.getMessageService().listDocumentHeaders(currentUser.getId(), false));
		} else {
			allMsgs.addAll(ServiceLocator.getMessageService().listDocumentHeaders(usr.getId(), false));
		}		
		return allMsgs;
	}

	/**
	 * New instance.
	 *
	 * @return the user messages fragment
	 */
	public static UserMessagesFragment newInstance() {
		Bundle args = new Bundle();
		UserMessagesFragment umf = new UserMessagesFragment();
		umf.setArguments(args);
		return umf;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement FragmentNavigator fails here with a ClassCastException,
		// before the fragment is shown.
		navigator = (FragmentNavigator) context;
	}
	
	/**
	 * Register receiver 2.
	 */
	private void registerReceiver2() {
    	// The same receiver object is reused on every resume. Each registration made here is
    	// undone by the matching unregister in onPause.
    	if (receiver == null) {
    		receiver = new MessageReceiver();
    	}
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("REQUEST_RESULT");
    	intentFilter.addAction("com.sg.norsalor.NEW_USER_MESSAGE_RECEIVED");
    	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_fragment_user_messages, menu);
	}
	
	/**
	 * Handle selected message.
	 */
	private void handleSelectedMessage() {
		// Status "1" or "4" means the message must be fetched from the server first. Status "2" or
		// "3" opens it straight from local data, and any other value does nothing. Example: status
		// "4" leads to requestMessage, then a broadcast with code 1, then openMessageDetail.
		if (selectedMessage.getStatus().getValue().equals("1") ||
				selectedMessage.getStatus().getValue().equals("4")) {			
			requestMessage();
		} else if (selectedMessage.getStatus().getValue().equals("2") ||
				selectedMessage.getStatus().getValue().equals("3")) {			
			openMessageDetail();
		}
	}
	
	/**
	 * Update empty state.
	 */
	private void updateEmptyState() {
		// A null list is treated the same as an empty one.
		if (messages == null || messages.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
		View view = inflater.inflate(R.layout.fragment_user_messages, container,
				false);
		// list
		recyclerView = (RecyclerView) view.findViewById(R.id.messages_list);
		emptyView = (TextView) view.findViewById(R.id.empty_box);
		try {
			// If this fetch throws, an empty list and adapter are set up in the catch block
			// instead, so later callbacks can refill them.
			messages = fetchMessages();
			// The adapter is given the fetched list itself, which is what lets the receiver update
			// rows through either reference.
			adapter = new MessageListAdapter(getActivity(), messages);
			LinearLayoutManager llm = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(llm);
			DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
			recyclerView.addItemDecoration(dividerItemDecoration);
			recyclerView.setAdapter(adapter);	
			adapter.setListener(this);
			updateEmptyState();
		} catch (BusinessException be) {
			be.printStackTrace();
			UiHelper.showExceptionDialog(getActivity(), R.string.message_title, be);
			// The empty list is kept as the shared list, so later broadcasts can still fill the
			// adapter after the fetch fails.
			messages = new ArrayList<DocumentHeader>();
			adapter = new MessageListAdapter(getActivity(), messages);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerView.setAdapter(adapter);
			adapter.setListener(this);
			updateEmptyState();
		}
		setHasOptionsMenu(true);
		return view;
	}

	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_get_old_seen_messages:
			requestOldSeenMessages();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The check covers a pause that comes before any resume has created the receiver.
		if (receiver != null)
        	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}
	
	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		registerReceiver2();
	}

	/**
	 * Open message detail.
	 */
	private void openMessageDetail() {
		try {
			// The header is read again from the message service by local id and user id, so the
			// detail shows whatever the server request just stored. If the lookup throws, no
			// navigation happens.
			selectedMessage = ServiceLocator.getMessageService().findDocumentHeader(selectedMessage.getId(), selectedMessage.getUser().getId());
			// Navigation code 2 is passed through to the host's openFragment unchanged.
			navigator.openFragment(MessageDetailFragment.newInstance(selectedMessage), 2);
		} catch (BusinessException be) {
			be.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see app.messages.MessageListAdapter.OnMessageClickListener#onItemClick(int)
	 */
	@Override
	public void onItemClick(int position) {
		// The position is the holder's adapter position, which indexes this list because the
		// adapter holds the same object.
		selectedMessage = messages.get(position);
		handleSelectedMessage();
	}
}
