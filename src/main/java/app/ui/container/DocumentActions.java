/*
 * Describes one kind of document to the container screens. It gives the menu, title, label,
 * subtitle, hint, empty-state, confirm and message resources, and the operations to validate,
 * save, load, check locked or sent state, confirm and send, print, submit, attach and log it. The
 * getters marked @StringRes or @MenuRes return Android resource ids. Validation, saving, loading,
 * setActive and the date lookup declare BusinessException, so callers must handle a failure from
 * each of them.
 */
package app.ui.container;

import app.model2.BaseEntity;
import app.model2.OrderGroupData;
import app.service.ProviderService;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MenuRes;
import androidx.annotation.StringRes;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;

import java.util.Date;

public interface DocumentActions {
	@MenuRes int getMenuRes();

	String getCode();

	@StringRes int getTitleRes();

	@StringRes int getLabelRes();

	@StringRes int getSubtitleRes();

	@StringRes int getHintRes();

	String getLabel();

	@StringRes int getEmptyRes();

	@StringRes int getConfirmRes();

	@StringRes int getMessageRes();

	LocationFetcher getLocationProvider(Context context);

	/**
	 * Rejects an invalid document by throwing BusinessException rather than by returning a flag.
	 */
	void validate(OrderGroupData document) throws BusinessException;

	ContainerWrapper getItemWrapper();

	String getSecondaryText();

	String getPrimaryText();

	Long saveDocument(OrderGroupData document) throws BusinessException;

	BaseEntity loadDocument(Long id, boolean confirm, boolean print) throws BusinessException;

	boolean isLocked(Long id);

	boolean isSent(Long id);

	void openDetail(Context context, long id);

	String getScreenName();

	void confirmAndSend(Activity activity, OrderGroupData document, String message);

	void setActive(OrderGroupData document, Boolean active) throws BusinessException;

	void printDocument(OrderGroupData document, Activity activity);

	/**
	 * Reports its outcome through the given ConfirmCallback instead of a return value.
	 */
	void submit(OrderGroupData document, boolean send, Activity activity, RestServiceController.ConfirmCallback callback);

	void attachDocument(Long id, OrderGroupData dataObj);

	ProviderService getFormatter();

	void logEvent(String event, String type, String reference);

	Date getDateOf(Long signedOrderGroupId) throws BusinessException;

	String formatText(String text);

	String getSubject();
}
