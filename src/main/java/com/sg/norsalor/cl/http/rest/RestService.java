/*
 * Runs each REST request on the IntentService worker thread, which handles incoming intents one at
 * a time. onHandleIntent reads an integer service type from the intent, builds the matching
 * processor with the application context and that intent, and runs it with a listener from
 * createCallback. The listener sends outcomes to the ResultReceiver carried in the intent,
 * normally using the service type as result code, in a bundle holding the original intent plus any
 * exception or reply intent. The fields intent, resultReceiver and helper are shared between
 * onHandleIntent and the listener, and helper outlives single requests so that its state can gate
 * the image syncs in cases 28 and 71.
 */
package com.sg.norsalor.cl.http.rest;

import app.ui.helpers.SyncResultPrefs;
import app.session.ServiceLocator;
import app.http.ResultListener;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.sg.norsalor.processor.model.SyncResponseResult;

import app.sync2.BankProcessor;
import app.sync2.ContainerProcessor;
import app.sync2.CurrencyProcessor;
import app.sync2.DistributionShiftProcessor;
import app.sync2.MainBrokerProcessor;
import app.sync2.MeasurementUnitProcessor;
import app.sync2.MissSalesPolicyProcessor;
import app.sync2.NoneParentCustomerProcessor;
import app.sync2.ParentCustomerProcessor;
import app.sync2.PayerTypeProcessor;
import app.sync2.PaymentAgreementProcessor;
import app.sync2.PaymentServicesProvidersProcessor;
import app.sync2.PlantProcessor;
import app.sync2.RegionalDivisionProcessor;
import app.sync2.RelatedBrokerProcessor;
import app.sync2.ReturnReasonProcessor;
import app.sync2.SalesAreaProcessor;
import app.sync2.SalesPolicyProcessor;
import app.sync2.SalesTypeProcessor;
import app.sync2.SettingSyncTask;
import app.sync2.UnexecutedReasonSyncTask;

import app.processors.AccountInfoListProcessor;
import app.processors.AccountProductAssociationInfoProcessor;
import app.processors.CustomerAccountInfoProcessor;
import app.processors.CustomerAttachmentsCheckProcessor;
import app.processors.CustomerCategoriesProcessor;
import app.processors.CustomerDataProcessor;
import app.processors.CustomerExtraInfoProcessor;
import app.processors.CustomerImagesProcessor;
import app.processors.CustomerSalesProcessor;
import app.processors.CustomerSubmitProcessor;
import app.processors.GarlaToProcessor;
import app.processors.CustomersLatestInvoicesInfoProcessor;
import app.processors.ExtraFieldProcessor;
import app.processors.LatestInvoicesProcessor;
import app.processors.SubmitGarlaToInstanceProcessor;

import app.sync3.CategorySyncProcessor;
import app.sync3.ForcedProductPlanProcessor;
import app.sync3.PharmaProductInfoProcessor;
import app.sync3.PhysicalShapeProcessor;
import app.sync3.PolicyInterpretationProcessor;
import app.sync3.ProductExpirationCriticalIntervalProcessor;
import app.sync3.ProductImagePairSyncProcessor;
import app.sync3.ProductImageSyncProcessor;
import app.sync3.ProductInventorySyncProcessor;
import app.sync3.NorriLiaSyncProcessor;
import app.sync3.ProductPricesProcessor;
import app.sync3.ProductPriorityProcessor;
import app.sync3.ProductQuotaProcessor;
import app.sync3.ProductTrackingFactorsProcessor;
import app.sync3.ProductsInventoryProcessor;
import app.sync3.ProductsListProcessor;
import app.sync3.ProductsProcessor;
import app.sync3.SupplierProcessor;
import app.sync3.TrackingFactorProcessor;

import app.processor2.CalculateColdDefinitiveInvoiceProcessor;
import app.processor2.CalculateColdNonDefinitiveInvoiceProcessor;
import app.processor2.CalculateHotSalesInvoiceProcessor;
import app.processor2.CalculateTorroFenProcessor;
import app.processor2.CalculateReturnInvoiceProcessor;
import app.processor2.CalculatePelriVoRequestProcessor;
import app.processor2.CancelDeliveryColdDefinitiveInvoiceProcessor;
import app.processor2.CancelHotSalesInvoiceProcessor;
import app.processor2.CancelNonDefinitiveInvoiceProcessor;
import app.processor2.CancelOrderProcessor;
import app.processor2.CancelReturnInvoiceProcessor;
import app.processor2.ColdDefinitiveInvoiceProcessor;
import app.processor2.ColdNonDefinitiveInvoiceProcessor;
import app.processor2.ContainerDeliveryProcessor;
import app.processor2.ContainerDocsProcessor;
import app.processor2.ContainerReturnProcessor;
import app.processor2.DeleteContainerDeliveryProcessor;
import app.processor2.DeleteContainerReturnProcessor;
import app.processor2.DeleteGarlaToInstanceProcessor;
import app.processor2.DeleteDistributionAssignmentProcessor;
import app.processor2.DeleteOrderProcessor;
import app.processor2.DeleteOtherInvoiceProcessor;
import app.processor2.DeleteReturnInvoiceProcessor;
import app.processor2.DeletePelriVoRequestProcessor;
import app.processor2.DeleteSalesInvoiceProcessor;
import app.processor2.DeleteSettlementRespiteProcessor;
import app.processor2.DistributionAssignmentCancelSendProcessor;
import app.processor2.DistributionAssignmentReceiveProcessor;
import app.processor2.InvoiceForModificationProcessor;
import app.processor2.CalculateOrderProcessor;
import app.processor2.OrderSendProcessor;
import app.processor2.PricedHotSalesInvoiceProcessor;
import app.processor2.PricedTorroFenProcessor;
import app.processor2.PricedOrderProcessor;
import app.processor2.PricedPelriVoRequestProcessor;
import app.processor2.ReportProcessor;
import app.processor2.ReportProcessor2;
import app.processor2.ReturnInvoiceProcessor;
import app.processor2.ReturnInvoiceProcessor2;
import app.processor2.SendSettlementRespiteProcessor;

import app.tour2.CheckTourStatusProcessor;
import app.tour2.DeleteTourItemUnexecutedReasonProcessor;
import app.tour2.SendTourProcessor;
import app.tour2.SubmitTourItemUnexecutedReasonProcessor;
import app.tour2.TourProcessor;

import app.sync4.ChangePasswordProcessor;
import app.sync4.CheckLatestVersionProcessor;
import app.sync4.CorporationProcessor;
import app.sync4.GetLatestApkProcessor;
import app.sync4.GetUserMessageProcessor;
import app.sync4.GetUserNewMessagesProcessor;
import app.sync4.GetUserOldSeenMessagesProcessor;
import app.sync4.LocationTrackingProcessor;
import app.sync4.NotificationProcessor;
import app.sync4.SeenMessageProcessor;
import app.sync4.SendClearDataLogProcessor;
import app.sync4.SilentSyncProcessor;
import app.sync4.UserDataProcessor;

import app.processor.AdministrationPageProcessor;
import app.processor.AdministrationTokenProcessor;
import app.processor.DeletePaymentProcessor;
import app.processor.DeleteReceiptProcessor;
import app.processor.GetRecommendedDrataNoItemsProcessor;
import app.processor.SendInvoiceToBankPartnerCompanyProcessor;
import app.processor.SubmitPaymentProcessor;
import app.processor.SubmitReceiptProcessor;

import vehicle.delivery.processor.VehicleRepositoryDeliveryDeleteProcessor;
import vehicle.repository.send.SendVehicleRepositoryDeliveryProcessor;

/**
 * <p>is an <code>IntentService</code> subclass for handling asynchronous
 * <code>Intent</code> requests.</p>
 * 
 * <p>It does the <code>Rest Communication</code> in a background
 * <code>Thread</code>. According to the service type extra of the
 * <code>Intent</code>, <code>onHandleIntent(Intent intent)</code> runs a
 * specific processor class.<br/>
 * Status of the work or the response of the Rest Communication is sent
 * back through the <code>ResultReceiver</code> passed in the
 * <code>Intent</code>.</p>
 * 
 * @see <code>app.http.ResultListener</code>
 */
public class RestService extends IntentService {

	/**
	 * Receiver taken from the current intent's SERVICE_CALLBACK extra and replaced on every
	 * onHandleIntent call. When it is null, neither the listener nor the default case sends
	 * anything, so that request's outcome goes nowhere.
	 */
	private ResultReceiver resultReceiver;
	/**
	 * Intent being handled now. The listener reads this field when it fires rather than a copy
	 * taken when it was built, so createResultBundle and onFailure act on whichever intent was
	 * assigned last.
	 */
	private Intent intent;
	/**
	 * Shared NotificationProcessor, created lazily with the first intent this service instance
	 * handles and kept for later intents. Case 8 runs it, while cases 28 and 71 wait on it and
	 * check its state, which is why it is a single instance and not built per request.
	 */
	private NotificationProcessor helper = null;
	

	public RestService() {
		// IntentService uses this name for its worker thread, and onHandleIntent runs on that
		// thread rather than the main thread.
		super("RestService");
	}

	/**
	 * Builds a ResultListener whose three methods all end in onFailureWithIntent. Success, failure
	 * and failure-with-reply therefore produce the same bundle layout and differ only in whether
	 * an exception entry, a reply-intent entry or both are present.
	 */
	private ResultListener createCallback() {
		ResultListener callback = new ResultListener() {

			@Override
			public void onFailure(int serviceType, Throwable exception) {
				// Marks the original intent as the final step so that the intent returned inside
				// the result bundle carries IS_FINAL_STEP. The success path and direct
				// onFailureWithIntent calls do not set it.
				intent.putExtra("IS_FINAL_STEP", true);
				onFailureWithIntent(serviceType, exception, null);
			}

			@Override
			public void onSuccess(int serviceType, Intent serviceIntent) {
				// Success reuses the failure-with-intent path with a null exception, so the bundle
				// holds only the reply intent and no exception entry.
				onFailureWithIntent(serviceType, null, serviceIntent);
			}

			@Override
			public void onFailureWithIntent(int serviceType,
					Throwable exception, Intent serviceIntent) {
				// Without a receiver there is nowhere to report, so nothing is built or sent.
				if (resultReceiver != null) {
					// Every bundle starts from createResultBundle, so the receiver always gets the
					// request intent back and can match the result to its request.
					Bundle bundle = createResultBundle();
					if (exception != null) {
						// Throwable is Serializable, so the exception itself goes into the bundle.
						// The key is absent when there is no exception.
						bundle.putSerializable("SERVICE_RESULT_EXCEPTION_KEY",
								exception);
					}
					if (serviceIntent != null) {
						bundle.putParcelable(
								"com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA",
								serviceIntent);
					}
					// The service type becomes the result code, so a single receiver can tell
					// which request replied. The default case sends -1, and case 103 sends 1 or 2.
					resultReceiver.send(serviceType, bundle);
				}
			}

		};
		return callback;
	}

	/**
	 * Packs the current intent field under ORIGINAL_INTENT_EXTRA. Every bundle sent to the
	 * receiver starts here, including the -1 reply for an unknown service type.
	 */
	protected Bundle createResultBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.sg.norsalor.cl.http.ORIGINAL_INTENT_EXTRA", intent);
		return bundle;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Stored first because the listener and createResultBundle read the field, not this
		// parameter.
		this.intent = intent;
		// Created only once per service instance, so the state left by a case 8 request is still
		// visible to later requests for cases 28 and 71. The intent it is built with is not
		// replaced by later intents.
		if(helper == null) {
			helper = new NotificationProcessor(getApplicationContext(), intent);
		}
		// A missing extra yields -1, which matches no case and reaches the default branch.
		int serviceType = intent.getIntExtra("com.sg.norsalor.cl.http.SERVICE_TYPE_EXTRA", -1);
		resultReceiver = intent
				.getParcelableExtra("com.sg.norsalor.cl.http.SERVICE_CALLBACK");
		// A new listener per intent, but it reads the shared fields at the moment it is called.
		ResultListener callback = createCallback();
		// Each case selects one operation. Nearly all build a fresh processor from the application
		// context and the intent and call execute(callback, true); cases 8, 28, 71, 72, 103 and
		// 106 work differently, as noted at each.
		switch (serviceType) {
		case 1:
			// The application context is passed rather than the service itself. The boolean is
			// true in every single-step case, while cases 28 and 71 pass true only for their last
			// call and case 106 passes false.
			new ProductsProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 2:
			new ParentCustomerProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 3:
			new PaymentAgreementProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 4:
			new TourProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 5:
			new UnexecutedReasonSyncTask(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 6:
			new MeasurementUnitProcessor(
					getApplicationContext(), intent).execute(callback, true);
			break;
		case 7:
			new UserDataProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 8:
			// Puts the shared helper back to STATE_PENDING before running it, so any state left by
			// an earlier run is replaced before the new run starts.
			helper.setState(NotificationProcessor.STATE_PENDING);
			helper.execute(callback, true);
			break;
		case 9:
			// Referenced by its full name because this class does not import it.
			new app.sync4.SessionCheckProcessor(getApplicationContext(),
					intent).execute(callback, true);
			break;
		case 10:
			new OrderSendProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 11:
			new SendTourProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 12:
			new ProductInventorySyncProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 13:
			new SalesPolicyProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 14:
			new CalculateOrderProcessor(getApplicationContext(),
					intent).execute(callback, true);
			break;
		case 15:
			new CurrencyProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 16:
			new SalesAreaProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 17:
			new SalesTypeProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 18:
			new SilentSyncProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 19:

			new PricedOrderProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 20:
			new SettingSyncTask(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 21:
			new NoneParentCustomerProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 22:
			new CalculateHotSalesInvoiceProcessor(getApplicationContext(),
					intent).execute(callback, true);
			break;
		case 23:
			new PricedHotSalesInvoiceProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 24:
			new CorporationProcessor(getApplicationContext(), intent).execute(
					callback, true);

			break;
		case 25:
			new DeleteOrderProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 26:
			new DeleteOtherInvoiceProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 27:
			new PlantProcessor(getApplicationContext(), intent).execute(
					callback, true);

			break;

		case 28:
			// Blocks through helper.waitWhileIdle() and then continues only if the shared helper
			// reports STATE_SUCCESS. Otherwise no processor runs and nothing is sent to the
			// receiver for this intent.
			helper.waitWhileIdle();
			if(helper.getState() == NotificationProcessor.STATE_SUCCESS) {
				// Resets the changed-image counter once before the batch rather than once per
				// product.
				ProductImageSyncProcessor.resetChangedImageCount();
				// Product ids saved earlier in SyncResultPrefs; one image processor runs for each
				// id.
				SyncResponseResult[] productIds = SyncResultPrefs.loadProductIds(getApplicationContext());
				boolean isFirst = intent.getBooleanExtra("IS_FIRST", false);
				// Defaults to 0 when the extra is missing. It is used only by
				// removeSyncedAttachments, and only when IS_FIRST is true.
				Long startTime = intent.getLongExtra("CURRENT_TIME_MILLIS", 0);
				int i = 1;
				for (SyncResponseResult pId : productIds) {
					// The flag is true only for the last id: with three ids the calls pass false,
					// false, true. With no ids the loop runs zero times, so no processor reports
					// back.
					new ProductImageSyncProcessor(getApplicationContext(), intent, pId.getId()).execute(callback, i == productIds.length);
					i++;
				}
				// Cleared after the loop so that a later request does not sync the same ids again.
				// The local array still holds them for the removal step below.
				SyncResultPrefs.clearProductIds(getApplicationContext());
				if(isFirst) {
					// Runs only when IS_FIRST was set, using this batch's ids and the start time
					// read above.
					SyncResultPrefs.removeSyncedAttachments(productIds, startTime);
				}
			}
			break;
			

		case 29:
			new CheckLatestVersionProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 30:
			new GetLatestApkProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 31:

			new CategorySyncProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 32:

			new CustomerSalesProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 33:

			new TrackingFactorProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 34:

			new ProductsInventoryProcessor(getApplicationContext(), intent)
					.execute(callback, true);

			break;
		case 35:

			new CustomerAccountInfoProcessor(getApplicationContext(), intent)
					.execute(callback, true);

			break;
		case 36:

			new LatestInvoicesProcessor(getApplicationContext(), intent)
					.execute(callback, true);

			break;
		case 37:

			new ExtraFieldProcessor(getApplicationContext(), intent).execute(
					callback, true);

			break;
		case 38:

			new RegionalDivisionProcessor(getApplicationContext(), intent)
					.execute(callback, true);

			break;

		case 39:
			new CustomerExtraInfoProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 40:

			new CustomerSubmitProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 41:
			new CalculateColdNonDefinitiveInvoiceProcessor(
					getApplicationContext(), intent).execute(callback, true);
			break;
		case 42:
			new ColdNonDefinitiveInvoiceProcessor(getApplicationContext(),
					intent).execute(callback, true);

			break;
		case 43:

			new BankProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 44:

			new ReturnReasonProcessor(getApplicationContext(), intent).execute(
					callback, true);
			break;
		case 45:

			new DeleteSalesInvoiceProcessor(getApplicationContext(), intent)
					.execute(callback, true);

			break;
		case 46:
			new CalculateReturnInvoiceProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;

		case 47:

			new ReturnInvoiceProcessor2(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 48:

			new DeleteReturnInvoiceProcessor(getApplicationContext(), intent)
					.execute(callback, true);

			break;
		case 49:

			new CustomersLatestInvoicesInfoProcessor(getApplicationContext(),
					intent).execute(callback, true);

			break;
		case 50:

			new AccountInfoListProcessor(getApplicationContext(), intent)
					.execute(callback, true);

			break;
		case 51:
			new CalculateColdDefinitiveInvoiceProcessor(
					getApplicationContext(), intent).execute(callback, true);
			break;
		case 52:
			new ColdDefinitiveInvoiceProcessor(getApplicationContext(), intent)
					.execute(callback, true);

			break;
		case 53:
			new CancelDeliveryColdDefinitiveInvoiceProcessor(
					getApplicationContext(), intent).execute(callback, true);

			break;
		case 54:
			new LocationTrackingProcessor(getApplicationContext(), intent)
					.execute(callback, true);
			break;
		case 55:
			new CalculatePelriVoRequestProcessor(getApplicationContext(),
					intent).execute(callback, true);
			break;
		case 56:
			new PricedPelriVoRequestProcessor(getApplicationContext(),
					intent).execute(callback, true);

			break;
		case 57:
			new DeletePelriVoRequestProcessor(getApplicationContext(),
					intent).execute(callback, true);

			break;
		case 58:
			new SubmitTourItemUnexecutedReasonProcessor(
					getApplicationContext(), intent).execute(callback, true);
			break;
		case 59:
			new DeleteTourItemUnexecutedReasonProcessor(
					getApplicationContext(), intent).execute(callback, true);
			break;
		case 60:
			new SubmitReceiptProcessor(getApplicationContext(), intent).execute(callback, true);
			break;		
		case 61:
			new DeleteReceiptProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 62:
			new SendVehicleRepositoryDeliveryProcessor(getApplicationContext(), intent)
				.execute(callback, true);
			break;
			
			
		case 63:
			new VehicleRepositoryDeliveryDeleteProcessor(getApplicationContext(), intent)
				.execute(callback, true);
			break;
			
		case 64:
			new CustomerCategoriesProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 65:
			new ReportProcessor2(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 66:
			new ReportProcessor(getApplicationContext(), intent).execute(callback, true);
			break;

		case 67:
			new GarlaToProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		
		case 68:
			new DeleteGarlaToInstanceProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
			case 69:
			new SubmitGarlaToInstanceProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 70:
			new CustomerDataProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 71:
			helper.waitWhileIdle();
			// Same gate as case 28: waits on the shared helper and runs the batch only after
			// STATE_SUCCESS, sending nothing otherwise.
			if(helper.getState() == NotificationProcessor.STATE_SUCCESS) {
				// Resets the image counter once for the whole batch, not once per customer.
				CustomerImagesProcessor.resetImageCount();
				SyncResponseResult[] customerIds = SyncResultPrefs.loadCustomerIds(getApplicationContext());
				int i = 1;
				for (SyncResponseResult customerId : customerIds) {
					// Only the last customer id passes true; two ids give false then true, and an
					// empty array starts nothing.
					new CustomerImagesProcessor(getApplicationContext(), intent, customerId.getId()).execute(callback, i == customerIds.length);
					i++;
				}
				// Stored customer ids are cleared after the loop, so a later case 71 request
				// starts from whatever is saved next.
				SyncResultPrefs.clearCustomerIds(getApplicationContext());
			}
			
			break;	
		case 72:
			// Single-customer image sync; the counter is reset even when no usable id follows.
			CustomerImagesProcessor.resetImageCount();
			// A missing CUSTOMER_SRV_PK yields -1. Zero or negative ids skip the processor, and
			// then no result is sent for this intent.
			Long customerId =  intent.getLongExtra("CUSTOMER_SRV_PK", -1);
			if(customerId > 0) {
				new CustomerImagesProcessor(getApplicationContext(), intent, customerId).execute(callback, true);
			}
			break;	
			
		case 73:
			new SubmitPaymentProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 74:
			new DeletePaymentProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 75:
			new DistributionShiftProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 76:
			new DistributionAssignmentReceiveProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 77:
			new DistributionAssignmentCancelSendProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 78:
			new CustomerAttachmentsCheckProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 79:
			new ProductImagePairSyncProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 80:
			new PayerTypeProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 81:
			new ProductsListProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 82:
			new ProductPriorityProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 83:
			new ContainerProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 84:
			new DeleteContainerDeliveryProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 85:
			new DeleteContainerReturnProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 86:
			new CancelNonDefinitiveInvoiceProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 87:
			new CancelHotSalesInvoiceProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 88:
			new ContainerDocsProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 89:
			new ContainerDeliveryProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 90:
			new ContainerReturnProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 91:
			// Fully qualified because this class does not import it.
			new app.processors.CustomersLatestContainerDocsProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 92:
			new GetUserNewMessagesProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 93:
			new GetUserMessageProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 94:
			new SeenMessageProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 95:
			new GetUserOldSeenMessagesProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 96:
			new AdministrationPageProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 97:
			new AdministrationTokenProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 98:
			new ProductPricesProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 99:
			new DeleteDistributionAssignmentProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 100:
			new PaymentServicesProvidersProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 101:
			new NorriLiaSyncProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 102:
			new ChangePasswordProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 103:
			// Handled inline with no processor: asks ServiceLocator for the server clock and
			// replies directly through the listener.
			try {
				Long serverTime = ServiceLocator.getInstance().getCurrentTimeMillis();
				Intent sendintent = new Intent();
				sendintent.putExtra("SERVER_TIME", serverTime);
				// Reports success with result code 1 rather than 103, carrying the time in
				// SERVER_TIME on a fresh reply intent.
				callback.onSuccess(1, sendintent);
			} catch (Exception e) {
				// Any exception maps to result code 2 with the exception and no reply intent.
				// IS_FINAL_STEP is not set because onFailure is bypassed.
				callback.onFailureWithIntent(2, e, null);
			}
			break;
		case 104:
			new ProductTrackingFactorsProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 105:
			new RelatedBrokerProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 106:
			// The only single-step case that passes false to execute.
			new SendClearDataLogProcessor(getApplicationContext(), intent).execute(callback, false);
			break;
			
		case 107:
			new MainBrokerProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 108:
			new GetRecommendedDrataNoItemsProcessor(getApplicationContext(), intent).execute(callback, true);
			break;	
		case 109:
			new ProductQuotaProcessor(getApplicationContext(), intent).execute(callback, true);
			break;	
		case 110:
			new CancelReturnInvoiceProcessor(getApplicationContext(), intent).execute(callback, true);
			break;	
		case 111:
			new InvoiceForModificationProcessor(getApplicationContext(), intent).execute(callback, true);
			break;	
		case 112:
			new CalculateTorroFenProcessor(getApplicationContext(), intent).execute(callback, true);
			break;	
		case 113:
			new PricedTorroFenProcessor(getApplicationContext(), intent).execute(callback, true);
			break;	
		case 114:
			new MissSalesPolicyProcessor(getApplicationContext(), intent).execute(callback, true);
			break;	
		case 115:
			new ReturnInvoiceProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 116:
			new PolicyInterpretationProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 117:
			new PharmaProductInfoProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
			
		case 118:
			new PhysicalShapeProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 119:
			new SupplierProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 120:
			new ProductExpirationCriticalIntervalProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 121:
			new SendInvoiceToBankPartnerCompanyProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 122:
			new AccountProductAssociationInfoProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 123:
			new SendSettlementRespiteProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 124:
			new DeleteSettlementRespiteProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 125:
			new ForcedProductPlanProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
		case 126:
			new CancelOrderProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		case 127:
			new CheckTourStatusProcessor(getApplicationContext(), intent).execute(callback, true);
			break;
			
		default:
			// Unknown or missing service type: replies with -1 and a bundle holding only the
			// original intent, with no exception or reply entry.
			if (resultReceiver != null) {
				resultReceiver.send(-1, createResultBundle());
			}
			break;
		}
	}
}
