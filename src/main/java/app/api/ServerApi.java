/*
 * Maps each API operation of a request to a server URL path and sends the request over HttpClient,
 * turning JSON responses into typed objects with a Gson built by GsonFactory. executeAs posts the
 * request body as JSON: retryable requests get their path from buildOrderPath and go through
 * postJsonWithToken, and all others get their path from buildPath and go through postJson. execute
 * issues a GET on the buildPath result. The httpClient field is shared by the request methods and
 * by the AuthClient transport, so setSessionId changes the base URL for every request that
 * follows. initialize, login and logout first require a connected network and turn I/O failures
 * into CommunicationException with numeric codes.
 */
package app.api;

import app.util.SessionManager;
import app.util.ServerSettings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.gson.Gson;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.LoginException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.ResponseInfo;

import java.io.IOException;
import java.util.Date;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.HttpUrl;

import app.network.ApiRequest;
import app.network.GsonFactory;

import app.session.ServerSession;
import app.session.AuthClient;
import app.session.AuthApi;

import app.dispatch.HttpClient;

public class ServerApi implements ServerSession {

	/**
	 * Path of the server time endpoint read by getCurrentTimeMillis; it is static and not final,
	 * so an assignment anywhere in this class would change it for every instance.
	 */
	private static String TIME_PATH = "/DSD/API/system.svc/now";
	

	/**
	 * One HTTP client per ServerApi. executeAs, execute and getCurrentTimeMillis send through it,
	 * and the transport below wraps the same object, so a base URL set through setSessionId
	 * reaches both.
	 */
	private HttpClient httpClient = new HttpClient();
	/**
	 * Login, password change and logout go through this transport; setSessionId replaces it with a
	 * new AuthClient built over the same httpClient.
	 */
	private AuthApi transport = new AuthClient(httpClient);


	/**
	 * Tests getParams() against each ApiOperation in turn and returns the path of the first match.
	 * If nothing matches, the result is the empty string, which executeAs and execute still pass
	 * on to httpClient. Segment values come from getHeaders() lookups and are joined with '/'
	 * without encoding, except in the User branch. If a lookup returns null, Java string
	 * concatenation writes that segment as the text null.
	 */
	private <T> String buildPath(ApiRequest<T> request) {

		// Starting value; only the fall-through return at the end hands it back unchanged.
		String path = "";

		// With DeviceSerial S1, FromDate d1 and ToDate d2 this gives
		// /DSD/API/sales.svc/employees/S1/d1/d2; with null headers only the base path is returned.
		if (request.getParams().equals(ApiRequest.ApiOperation.Employees)) {
			path = "/DSD/API/sales.svc/employees";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.DeviceSerial)
						+ "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate)
						+ "/" + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}
			return path;
		}
		
		// Seven segments in fixed order: id, Mode, BrokerId, FromDate, ToDate, FromIndex,
		// RecordCount. For example id 7, Mode m, BrokerId 3, dates d1 and d2, FromIndex 0 and
		// RecordCount 100 give /DSD/API/sales.svc/parentCustomers/7/m/3/d1/d2/0/100.
		if (request.getParams().equals(ApiRequest.ApiOperation.ParentCustomers)) {
			path = "/DSD/API/sales.svc/parentCustomers";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.Mode)  + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.BrokerId) +"/"
						+ request.getHeaders().get(ApiRequest.RequestKey.FromDate) +"/"
						+ request.getHeaders().get(ApiRequest.RequestKey.ToDate) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.FromIndex) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.RecordCount);
			}
			return path;
		}

		// Same seven segments in the same order as the ParentCustomers branch, under a different
		// base path.
		if (request.getParams().equals(ApiRequest.ApiOperation.NoneParentCustomers)) {
			path = "/DSD/API/sales.svc/nonParentCustomers";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.Mode) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.BrokerId) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.ToDate) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.FromIndex)+ "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.RecordCount);
			}
			return path;
		}
		
		// Five segments: id, FromDate, ToDate, FromIndex, RecordCount; the ProductsPrices branch
		// below uses the identical layout.
		if (request.getParams().equals(ApiRequest.ApiOperation.Products)) {
			path = "/DSD/API/sales.svc/products";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate) +"/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromIndex) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.RecordCount);
			}
			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.ProductsPrices)) {
			path = "/DSD/API/sales.svc/productsPrices";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate) +"/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromIndex) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.RecordCount);
			}
			return path;
		}
		// Units, unexecuted activity reasons and banks take only the FromDate and ToDate pair, so
		// for d1 and d2 this yields /DSD/API/sales.svc/units/d1/d2.
		if (request.getParams().equals(ApiRequest.ApiOperation.MeasurementUnits)) {
			path = "/DSD/API/sales.svc/units";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}
			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.UnexecutedActivity)) {
			path = "/DSD/API/dsd.svc/unexecutedActivityReasons";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}
			return path;
		}
		// SalesOfficeId comes first, then the date pair; currencies, sales types, payer types,
		// sales areas, plants and distribution shifts use the same three-segment layout.
		if (request.getParams().equals(ApiRequest.ApiOperation.PaymentAgreements)) {
			path = "/DSD/API/sales.svc/paymentAgreements";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}
			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.Banks)) {
			path = "/DSD/API/sales.svc/banks";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}
			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.Currencies)) {
			path = "/DSD/API/sales.svc/currencies";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}
			return path;
		}
		// No segments are appended here, even when headers are present.
		if (request.getParams().equals(ApiRequest.ApiOperation.ExtraFields)) {
			path = "/DSD/API/sales.svc/customerExtraFieldDefinitions";
			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.SalesType)) {
			path = "/DSD/API/sales.svc/salesTypes";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}
			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.PayerType)) {
			path = "/DSD/API/sales.svc/payerTypes";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}
			return path;
		}
		
		// Fixed path; headers are ignored.
		if(request.getParams().equals(ApiRequest.ApiOperation.GetProductExpirationCriticalInterval)) {
			path = "/DSD/API/sales.svc/productCriticalExpirationIntervals";
			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.User)){
			// The credentials and device serial are appended as path segments, each percent-encoded
			// so that a '/', '?', '#' or '%' in them stays inside its segment.
			path = "/user";
			// This is the only branch that encodes its values. Uri.encode already turns a space
			// into %20, so the space replacement in executeAs finds nothing left to change in
			// these segments. With null headers the path is just /user, without the /DSD/API
			// prefix the other branches use.
			if(request.getHeaders() != null)		
				path += "/" + Uri.encode(request.getHeaders().get(ApiRequest.RequestKey.Username)) + "/"
				      	 + Uri.encode(request.getHeaders().get(ApiRequest.RequestKey.Password)) + "/"
				      	 + Uri.encode(request.getHeaders().get(ApiRequest.RequestKey.DeviceSerial));
			return path;
		}
		// Headers are read without a null test, so this operation expects them to be set. The base
		// path already ends in '/', so the value is appended without another separator; a value of
		// true gives /DSD/API/dsd.svc/placeOrder/true.
		if (request.getParams().equals(ApiRequest.ApiOperation.Order)){
			path = "/DSD/API/dsd.svc/placeOrder/";
			path += request.getHeaders().get(ApiRequest.RequestKey.SuppressCapacityCheckWarnings);
			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.CalculateOrder)){
			path = "/DSD/API/dsd.svc/calculatePolicies";
			return path;
		}
		
		// Two flags in order, SuppressWarnings then SuppressCapacityCheckWarnings, for example
		// /DSD/API/dsd.svc/placePricedOrder/false/true.
		if (request.getParams().equals(ApiRequest.ApiOperation.PricedOrder)){
			path = "/DSD/API/dsd.svc/placePricedOrder";
			if(request.getHeaders() != null){
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SuppressWarnings) + "/"
				     + request.getHeaders().get(ApiRequest.RequestKey.SuppressCapacityCheckWarnings);
			}
			return path;
		}
		
		// Invoice operations pair a calculate path with no segments and a place path that appends
		// the SuppressWarnings value when headers exist. Hot sales, TorroFen, cold non-definitive,
		// cold definitive, return invoices and PelriVo requests all follow this pattern.
		if (request.getParams().equals(ApiRequest.ApiOperation.CalculateHotSalesInvoice)){
			path = "/DSD/API/invoice.svc/calculateHotSalesInvoicePolicies";
			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.PricedHotSalesInvoice))
		{
			path = "/DSD/API/invoice.svc/placeHotSalesInvoice";
			if(request.getHeaders() != null){
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SuppressWarnings);
			}
			return path;
		}
		
		
		// Single InvoiceId segment, appended only when headers exist.
		if (request.getParams().equals(ApiRequest.ApiOperation.GetInvoiceForModification)){
			path = "/DSD/API/invoice.svc/getInvoiceDataForModification";
			if(request.getHeaders() != null){
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.InvoiceId);
			}
			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.CalculateTorroFen)){
			path = "/DSD/API/invoice.svc/calculateTorroFenPolicies";
			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.PlaceTorroFen))
		{
			path = "/DSD/API/invoice.svc/placeTorroFen";
			if(request.getHeaders() != null){
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SuppressWarnings);
			}
			return path;
		}

		// Two segments: id, then GetTourMode.
		if (request.getParams().equals(ApiRequest.ApiOperation.Tour))
		{
			path = "/DSD/API/dsd.svc/tour";
			if(request.getHeaders() != null){
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.GetTourMode);
			}
			return path;
		}
		
		// Appends only SalesOfficeId.
		if (request.getParams().equals(ApiRequest.ApiOperation.FinishTour))
		{
			path = "/DSD/API/dsd.svc/finishTour";
			if(request.getHeaders() != null){
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId);
			}
			return path;
		}
		
		// ProductInventory (singular) sits under sales.svc with one id segment. ProductsInventory
		// further down is a different operation under salesInventory.svc and takes paging
		// segments.
		if (request.getParams().equals(ApiRequest.ApiOperation.ProductInventory))
		{
			path = "/DSD/API/sales.svc/productInventory";
			if(request.getHeaders() != null){
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id);
			}
			return path;
		}

		// Same five-segment layout as Products, but led by SalesOfficeId rather than id.
		if (request.getParams().equals(ApiRequest.ApiOperation.SalesPolicy)) {
			path = "/DSD/API/sales.svc/policies";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate) +"/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromIndex) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.RecordCount);
			}
			return path;
		}
		// The SalesPolicyIDs value goes in as one segment exactly as it is held in the headers; no
		// joining or encoding happens here.
		if (request.getParams().equals(ApiRequest.ApiOperation.MissSalesPolicy)) {

			path = "/DSD/API/sales.svc/missedPolicies";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesPolicyIDs);
			}
			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.SalesArea)) {
			
			path = "/DSD/API/sales.svc/salesareas";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}
			
			return path;
		}
		// From Settings through CancelOrder, each branch returns a fixed path and ignores headers;
		// CancelOrder maps to cancelSaleRequest under sales.svc.
		if (request.getParams().equals(ApiRequest.ApiOperation.Settings))
		{
			path = "/DSD/API/sales.svc/settings";
			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.Corporation))
		{
			path = "/DSD/API/sales.svc/corporation";

			return path;
		}

		// DeleteOrder also has a path in buildOrderPath; executeAs uses that one when the request
		// is retryable and this one otherwise.
		if (request.getParams().equals(ApiRequest.ApiOperation.DeleteOrder))
		{
			path = "/DSD/API/dsd.svc/deleteOrder";

			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.DeleteInvoice))
		{
			path = "/DSD/API/invoice.svc/deleteInvoice";

			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.CancelInvoice))
		{
			path = "/DSD/API/invoice.svc/cancelInvoice";

			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.CancelReturnInvoice))
		{
			path = "/DSD/API/invoice.svc/cancelReturnInvoice";

			return path;
		}
 		
		if (request.getParams().equals(ApiRequest.ApiOperation.CancelOrder))
		{
			path = "/DSD/API/sales.svc/cancelSaleRequest";

			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.Plant))
		{
			path = "/DSD/API/sales.svc/plants";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}

			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.ProductImages)) {
			path = "/DSD/API/sales.svc/productAttachments";
			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.GetLatestVersion)) {
			path = "/DSD/API/system.svc/getLatestVersion";
			return path;
		}

		// ApkPartSize comes before ApkReceivedSize; a part size of 1024 and a received size of
		// 4096 give /DSD/API/system.svc/getLatestAPK/1024/4096.
		if (request.getParams().equals(ApiRequest.ApiOperation.GetLatestApk)) {
			path = "/DSD/API/system.svc/getLatestAPK";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.ApkPartSize) + "/"
						 + request.getHeaders().get(ApiRequest.RequestKey.ApkReceivedSize);
			}

			return path;
		}
		
		// Without braces, the if governs only the path append; the return runs either way.
		if (request.getParams().equals(ApiRequest.ApiOperation.GetProductCategories)) {
			path = "/DSD/API/sales.svc/getProductCategories";
			if (request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id);

			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.GetCustomerCategories)) {
			path = "/DSD/API/sales.svc/getCustomerCategories";
			if (request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id);

			return path;
		}
		// Single SalesOfficeId segment, appended only when headers exist.
		if (request.getParams().equals(ApiRequest.ApiOperation.UpdateCustomersAddressesLocation)) {
			path = "/DSD/API/sales.svc/updateCustomersAddressesLocation";
			if (request.getHeaders() != null)
			{
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId);
			}

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.TrackingFactors))
		{
			path = "/DSD/API/sales.svc/trackingFactors";

			return path;
		}
		// Segments are id, FromIndex and RecordCount under salesInventory.svc;
		// ProductsTrackingFactors, regional divisions and product quotas use the same three
		// segments.
		if (request.getParams().equals(ApiRequest.ApiOperation.ProductsInventory))
		{
			path = "/DSD/API/salesInventory.svc/productsInventory";
			if (request.getHeaders() != null)
			{
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.FromIndex) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.RecordCount);
			}

			return path;
		}
		// Headers are read without a null test, so a request for this operation must carry them;
		// office 5 and customer 42 give /DSD/API/financials.svc/customerAccountInfo/5/42.
		if (request.getParams().equals(ApiRequest.ApiOperation.GetAccountInfo))
		{
			path = "/DSD/API/financials.svc/customerAccountInfo"
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.CustomerId);

			return path;
		}
		// Lives under /DSD/Operations/API instead of /DSD/API, with segments SalesOfficeId,
		// BrokerId, CustomerId, and it reads headers unconditionally.
		if (request.getParams().equals(ApiRequest.ApiOperation.GetAccountProductAssociationInfo))
		{
			path = "/DSD/Operations/API/sales.svc/customerProductAssociationInfo"
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.BrokerId)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.CustomerId);

			return path;
		}
		// The local variables only split up the concatenation; the output is the same as appending
		// SalesOfficeId and CustomerId directly.
		if (request.getParams().equals(ApiRequest.ApiOperation.GetLatestInvoicesInfo))
		{
			path = "/DSD/API/financials.svc/customerLastInvoices";
			if (request.getHeaders() != null)
			{
				String salesOfficeId = request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId);
				String customerId = request.getHeaders().get(ApiRequest.RequestKey.CustomerId);
                path += "/" + salesOfficeId
					+ "/" + customerId;
			}

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.getRegionalDivisions))
		{
			path = "/DSD/API/sales.svc/regionalDivisions";
			if (request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id)+
						"/" + request.getHeaders().get(ApiRequest.RequestKey.FromIndex)+
						"/" + request.getHeaders().get(ApiRequest.RequestKey.RecordCount);

			return path;
		}
		// SalesOfficeId, BrokerId and CustomerId, in the same order as the association info path
		// but under /DSD/API.
		if (request.getParams().equals(ApiRequest.ApiOperation.CustomerExtraInfo))
		{
			path = "/DSD/API/sales.svc/customerInfo";
			if (request.getHeaders() != null)
			{
				String salesOfficeId = request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId);
				String brokerId = request.getHeaders().get(ApiRequest.RequestKey.BrokerId);
				String customerId = request.getHeaders().get(ApiRequest.RequestKey.CustomerId);
                path += "/" + salesOfficeId
					+ "/" + brokerId
                    + "/" + customerId;
			}
			return path;
		}

		// LastUpdate comes first, then SalesOfficeId and BrokerId.
		if (request.getParams().equals(ApiRequest.ApiOperation.SubmitCustomer)) {
			path = "/DSD/API/sales.svc/submitCustomer";
			if (request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.LastUpdate) +
						"/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) +
						"/" + request.getHeaders().get(ApiRequest.RequestKey.BrokerId);
			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.CalculateColdNonDefinitiveInvoice)) {
			path = "/DSD/API/invoice.svc/calculateColdNonDefinitiveInvoicePolicies";
			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.PricedColdNonDefinitiveInvoice)) {
			path = "/DSD/API/invoice.svc/placeColdNonDefinitiveInvoice";
			if(request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SuppressWarnings);
			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.CalculateColdDefinitiveInvoice)) {
			path = "/DSD/API/invoice.svc/calculateColdDefinitiveInvoicePolicies";
			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.PricedColdDefinitiveInvoice)) {
			path =  "/DSD/API/invoice.svc/placeColdDefinitiveInvoice";
			if(request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SuppressWarnings);
			return path;
		}
		if(request.getParams().equals(ApiRequest.ApiOperation.PricedColdDefinitiveInvoiceWithoutCalculate)) {
			path =  "/DSD/API/invoice.svc/deliverColdDefinitiveInvoice";
			return path;
		}
		if(request.getParams().equals(ApiRequest.ApiOperation.CancelDeliveryColdDefinitiveInvoice)) {
			path =  "/DSD/API/invoice.svc/cancelDeliveryColdDefinitiveInvoice";
			return path;
		}
		
		if(request.getParams().equals(ApiRequest.ApiOperation.ReturnReasons)) {
			path = "/DSD/API/sales.svc/returnReasons";
			if(request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate) + "/"
					 + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			return path;
		}
		
		if(request.getParams().equals(ApiRequest.ApiOperation.CalculateReturnInvoice)) {
			path = "/DSD/API/invoice.svc/calculateReturnInvoicePolicies";
			return path;
		}
		
		if(request.getParams().equals(ApiRequest.ApiOperation.PricedReturnInvoice)) {
			path = "/DSD/API/invoice.svc/placeReturnInvoice";
			if(request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SuppressWarnings);
			return path;
		}
		
		if(request.getParams().equals(ApiRequest.ApiOperation.GetReturnInvoiceByPelriVo)) {
			path = "/DSD/API/invoice.svc/GetReturnInvoiceByPelriVo";
			if(request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id);
			return path;
		}
		
		
		if(request.getParams().equals(ApiRequest.ApiOperation.DeleteReturnInvoice)) {
			path = "/DSD/API/invoice.svc/deleteReturnInvoice";
			return path;
		}
		
		if(request.getParams().equals(ApiRequest.ApiOperation.CalculatePelriVoRequest)) {
			path = "/DSD/API/invoice.svc/calculatePelriVoRequest";
			return path;
		}
		
		if(request.getParams().equals(ApiRequest.ApiOperation.PricedPelriVoRequest)) {
			path =  "/DSD/API/invoice.svc/placePelriVoRequest";
			if(request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SuppressWarnings);
			return path;
		}
		
		if(request.getParams().equals(ApiRequest.ApiOperation.DeletePelriVoRequest)) {
			path =  "/DSD/API/invoice.svc/deletePelriVoRequest";
			return path;
		}
		// Five segments without a null test: SalesOfficeId, FromDate, ToDate, FromIndex,
		// RecordCount. The customersLastInvoices and customersLastContainersDocs paths use the
		// same order.
		if (request.getParams().equals(ApiRequest.ApiOperation.GetAccountsInfo)) {
			path = "/DSD/API/financials.svc/customersAccountInfo"
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.ToDate)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.FromIndex)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.RecordCount);

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.CustomersLatestInvoicesInfoProcessor))
		{
			path = "/DSD/API/financials.svc/customersLastInvoices"
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.ToDate)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.FromIndex)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.RecordCount);

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.LocationTracking))
		{
			path = "/DSD/API/dsd.svc/submitTraceUserLocation";

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.SubmitReceipt))
		{
			path = "/DSD/API/dsd.svc/submitReceipt";

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.DeleteReceipt))
		{
			path = "/DSD/API/dsd.svc/deleteReceipt";

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.SubmitTourItemActivityUnexecutedReason))
		{
			path = "/DSD/API/dsd.svc/submitUnexecutedReason";
			if (request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId);

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.DeleteTourItemActivityUnexecutedReason))
		{
			path = "/DSD/API/dsd.svc/deleteUnexecutedReason";

			return path;
		}
		// A literal false segment comes before DeliveryType. The cancel path below, both GarlaTo
		// submit paths and cancelDistributionAssignment also carry a literal false segment.
		if (request.getParams().equals(ApiRequest.ApiOperation.SendVehicleRepositoryDelivery))
		{
			path = "/DSD/API/dsd.svc/deliverVehicleRepository";
			path += "/false";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.DeliveryType);

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.DeleteVehicleRepositoryDelivery))
		{
			path = "/DSD/API/dsd.svc/cancelDeliverVehicleRepository";
			path += "/false";

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.Reports))
		{
			path = "/DSD/API/sales.svc/reports";
			if (request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id);

			return path;
		}
		// SalesOfficeId, then ReportId.
		if (request.getParams().equals(ApiRequest.ApiOperation.GetReport))
		{
			path = "/DSD/API/sales.svc/getReport";
			if (request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) +
						"/" + request.getHeaders().get(ApiRequest.RequestKey.ReportId);
			return path;
		}
		// Reads headers unconditionally and appends the office and the date range.
		if (request.getParams().equals(ApiRequest.ApiOperation.GarlaTo))
		{
			path = "/DSD/API/sales.svc/garlaToStructures"
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.ToDate);

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.DeleteGarlaToInstance))
		{
			path = "/DSD/API/dsd.svc/deleteGarlaTo";

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.SubmitGarlaToInstance))
		{
			path = "/DSD/API/dsd.svc/submitGarlaTo";
			path += "/false";

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.SubmitGarlaToInstances))
		{
			path = "/DSD/API/dsd.svc/submitCustomerSurveys";
			path += "/false";

			return path;
		}
		
		// Four segments in order: CustomerId, AttachmentType, SendAttachmentContent, FromDate.
		if (request.getParams().equals(ApiRequest.ApiOperation.CustomerImages))
		{
			path = "/DSD/API/sales.svc/customerAttachments";
			if (request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.CustomerId) +
						"/" + request.getHeaders().get(ApiRequest.RequestKey.AttachmentType)+
						"/" + request.getHeaders().get(ApiRequest.RequestKey.SendAttachmentContent)+
						"/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate);
			return path;
		}
		
		
		if (request.getParams().equals(ApiRequest.ApiOperation.SubmitPayment))
		{
			path = "/DSD/API/dsd.svc/submitPayment";

			return path;
		}
		
		if (request.getParams().equals(ApiRequest.ApiOperation.DeletePayment))
		{
			path = "/DSD/API/dsd.svc/deletePayment";

			return path;
		}
		
		if(request.getParams().equals(ApiRequest.ApiOperation.DistributionShift))
		{
			path = "/DSD/API/sales.svc/distributionShifts";

			if(request.getHeaders() != null)
			{
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) +
						"/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate)+
						"/" + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			}

			return path;
		}

		// TourId, then DistributionAssignmentId, both read without a null test.
		if(request.getParams().equals(ApiRequest.ApiOperation.GetDistibutionAssignment))
		{
			path = "/DSD/API/dsd.svc/getDistributionAssignment";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.TourId) +
					"/" + request.getHeaders().get(ApiRequest.RequestKey.DistributionAssignmentId);
			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.CancelDistributionAssignment))
		{
			path = "/DSD/API/dsd.svc/cancelDistributionAssignment";
			path += "/false";

			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.GetAttachmentPairs))
		{
			path = "/DSD/API/sales.svc/customerAttachmentsQuery";
			return path;
		}

		// The isFirst value is appended as given, for example
		// /DSD/API/sales.svc/productAttachmentsQuery/true.
		if(request.getParams().equals(ApiRequest.ApiOperation.GetProductImagesPairs))
		{
			path = "/DSD/API/sales.svc/productAttachmentsQuery";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.isFirst);
			return path;
		}
		if(request.getParams().equals(ApiRequest.ApiOperation.ProductsList)) {
			path = "/DSD/API/sales.svc/productsList";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId);
			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.ProductPriorities)) {
			path = "/DSD/API/sales.svc/productPriorities";
			return path;
		}

		// Consignment operations live under consignment.svc; this path and the latest-docs path
		// read SalesOfficeId without a null test.
		if(request.getParams().equals(ApiRequest.ApiOperation.Containers)) {
			path = "/DSD/API/consignment.svc/containers";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId);
			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.DeleteContainerDeliveryDocument)) {
			path = "/DSD/API/consignment.svc/deleteContainerDeliveryDoc";
			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.DeleteContainerReturnDocument)) {
			path = "/DSD/API/consignment.svc/deleteContainerReturnDoc";
			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.LatestContainerDocs)) {
			String customerId = request.getHeaders().get(ApiRequest.RequestKey.CustomerId);
			path = "/DSD/API/consignment.svc/customerLastContainersDocs"
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId)
					+ "/" + customerId;

			return path;
		}
		// Delivery and return documents each take a single id segment.
		if(request.getParams().equals(ApiRequest.ApiOperation.ContainerDelivery)) {
			String id = request.getHeaders().get(ApiRequest.RequestKey.id);
			path = "/DSD/API/consignment.svc/placeContainerDeliveryDoc"
					+ "/" + id;

			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.ContainerReturn)) {
			String id = request.getHeaders().get(ApiRequest.RequestKey.id);
			path = "/DSD/API/consignment.svc/placeContainerReturnDoc"
					+ "/" + id;

			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.CustomersLatestContainerDocsProcessor))
		{
			path = "/DSD/API/consignment.svc/customersLastContainersDocs"
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.ToDate)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.FromIndex)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.RecordCount);

			return path;
		}

		// The new-messages path takes no segment, a single message and messageSeen take MessageId,
		// and old seen messages take FromIndex and RecordCount.
		if (request.getParams().equals(ApiRequest.ApiOperation.GetUserNewMessages)) {
			path = "/DSD/API/dsd.svc/getUserNewMessages";
			return path;
		}


		if (request.getParams().equals(ApiRequest.ApiOperation.GetUserMessage)) {
			path = "/DSD/API/dsd.svc/getUserMessage";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.MessageId);
			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.GetUserOldSeenMessages)) {
			path = "/DSD/API/dsd.svc/getUserOldSeenMessages";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.FromIndex)
					+ "/" + request.getHeaders().get(ApiRequest.RequestKey.RecordCount);

			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.SeenMessage)) {
			path = "/DSD/API/dsd.svc/messageSeen";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.MessageId);
			return path;
		}

		// The rahkaranUsername header value is appended as one unencoded segment.
		if (request.getParams().equals(ApiRequest.ApiOperation.AdministrationToken))
		{
			path = "/DSD/API/sales.svc/administrationToken";
			if (request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.rahkaranUsername);

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.AdministrationPage))
		{
			path = "/DSD/API/sales.svc/administrationPages";
			if (request.getHeaders() != null)
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate)
						+ "/" + request.getHeaders().get(ApiRequest.RequestKey.ToDate);

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.ProductPacks))
		{
			path = "/DSD/API/sales.svc/productsPack";

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.DeleteDistributionAssignment))
		{
			path = "/DSD/API/dsd.svc/deactivateDistributionAssignment";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.DistributionAssignmentId);
			return path;
		}
		// Date pair read without a null test.
		if (request.getParams().equals(ApiRequest.ApiOperation.PaymentServicesProviders)) {
			path = "/DSD/API/sales.svc/paymentServicesProviders";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.FromDate)+
			        "/" + request.getHeaders().get(ApiRequest.RequestKey.ToDate);
			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.ProductsTrackingFactors))
		{
			path = "/DSD/API/salesInventory.svc/productsTrackingFactors";
			if (request.getHeaders() != null)
			{
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.FromIndex) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.RecordCount);
			}

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.RelatedBroker))
		{
			path = "/DSD/API/sales.svc/relatedBroker";

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.MainBrokers))
		{
			path = "/DSD/API/dsd.svc/mainBrokers";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id);

			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.UserActivityLog))
		{
			path = "/DSD/API/sales.svc/handHeldclearDataLog";

			return path;
		}
		// Reads the CustomersId key, not CustomerId.
		if (request.getParams().equals(ApiRequest.ApiOperation.GetRecommendationDoc)) {
			path = "/DSD/API/dsd.svc/getRecommendedItems";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.CustomersId);
			return path;
		}

		if(request.getParams().equals(ApiRequest.ApiOperation.ProductsQuota)){
			path = "/DSD/API/rationing.svc/productQuotas";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.id) + "/"
					+ request.getHeaders().get(ApiRequest.RequestKey.FromIndex) + "/"
					+ request.getHeaders().get(ApiRequest.RequestKey.RecordCount);
			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.PolicyInterpretations))
		{
			path = "/DSD/API/sales.svc/policyInterpretations";
			if (request.getHeaders() != null)
			{
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.FromIndex) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.RecordCount);
			}

			return path;
		}

		// Pharma operations use the /PDS/PharmaDistribution/API root; product infos take
		// SalesOfficeId, FromIndex and RecordCount.
		if (request.getParams().equals(ApiRequest.ApiOperation.PharmaProductInfo)) {
			path = "/PDS/PharmaDistribution/API/pharmaDistribution.svc/pharmaProductInfos";
			if (request.getHeaders() != null)
			{
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.FromIndex) + "/"
						+ request.getHeaders().get(ApiRequest.RequestKey.RecordCount);
			}
			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.GetPhysicalShapes)) {
			path = "/PDS/PharmaDistribution/API/pharmaDistribution.svc/physicalShapes";
			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.GetSuppliers)) {
			path = "/PDS/PharmaDistribution/API/pharmaDistribution.svc/suppliers";
			if (request.getHeaders() != null)
			{
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId);
			}
			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.IssueSettlementRespiteRequest)) {
			path = "/PDS/PharmaDistribution/API/pharmaDistribution.svc/IssueSettlementRespiteRequest";
			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.DeleteSettlementRespiteRequest)) {
			path = "/PDS/PharmaDistribution/API/pharmaDistribution.svc/DeleteSettlementRespiteRequest";
			return path;
		}

		// forcedProductPlan, sendInvoiceToBankPartnerCompany and mustTourBeRemovedFromHandheld sit
		// under /DSD/Operations/API.
		if (request.getParams().equals(ApiRequest.ApiOperation.ForcedProductPlan)) {
			path = "/DSD/Operations/API/sales.svc/forcedProductPlan";
			if (request.getHeaders() != null) {
				path += "/" + request.getHeaders().get(ApiRequest.RequestKey.SalesOfficeId);
			}
			return path;
		}
		if (request.getParams().equals(ApiRequest.ApiOperation.SendInvoiceToBankPartnerCompany)) {
			path = "/DSD/Operations/API/sales.svc/sendInvoiceToBankPartnerCompany";
			path += "/" +request.getHeaders().get(ApiRequest.RequestKey.InvoiceId);
			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.CheckMustTourBeRemovedFromHandheld)) {
			path = "/DSD/Operations/API/dsd.svc/mustTourBeRemovedFromHandheld";
			path += "/" + request.getHeaders().get(ApiRequest.RequestKey.TourId);
			return path;
		}
		// Reached only when no branch matched, so it returns the empty string.
		return path;
	}

	/**
	 * Builds the path for retryable requests, which executeAs sends with postJsonWithToken. Only
	 * Order, PricedOrder and DeleteOrder produce a path; any other operation yields the empty
	 * string. The two register-order variants differ only in the priced flag. Their three warning
	 * flags become query parameters whose values are concatenated as text, so a null lookup
	 * becomes null in the query.
	 */
	private <T> String buildOrderPath(ApiRequest<T> request){
		String path = "";

		if (request.getParams().equals(ApiRequest.ApiOperation.Order)){
			// With SuppressWarnings true and the other two flags false this gives
			// /fa/visitor-opr/register-order/?priced=false&suppress_warnings=true&coa_suppress_warnings=false&suppress_capacity_check_warnings=false.
			// The path already contains '?', so executeAs joins its cache-busting value with '&'.
			path = "/fa/visitor-opr/register-order/?priced=false"
			       + "&suppress_warnings="+ request.getHeaders().get(ApiRequest.RequestKey.SuppressWarnings)
				   + "&coa_suppress_warnings="+request.getHeaders().get(ApiRequest.RequestKey.CoaSuppressWarnings)
				   + "&suppress_capacity_check_warnings="+ request.getHeaders().get(ApiRequest.RequestKey.SuppressCapacityCheckWarnings);
			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.PricedOrder)){
			path = "/fa/visitor-opr/register-order/?priced=true"
			       + "&suppress_warnings="+ request.getHeaders().get(ApiRequest.RequestKey.SuppressWarnings)
				   + "&coa_suppress_warnings="+request.getHeaders().get(ApiRequest.RequestKey.CoaSuppressWarnings)
				   + "&suppress_capacity_check_warnings="+ request.getHeaders().get(ApiRequest.RequestKey.SuppressCapacityCheckWarnings);
			return path;
		}

		if (request.getParams().equals(ApiRequest.ApiOperation.DeleteOrder)){
			// Has no query string, so executeAs appends the cache buster starting with '?'.
			path = "/fa/visitor-opr/delete-order/";
			return path;
		}


		return path;
	}

	// Query suffix that keeps responses from being served from a cache
	private String cacheBuster() {
		// Uses the millisecond clock; two calls in the same millisecond produce the same suffix,
		// for example ?rand=1234.
		return "?rand=" + System.currentTimeMillis();
	}

	/**
	 * Posts the request body as JSON and parses the response body into responseClass with a new
	 * Gson from GsonFactory. Retryable requests use the order path and pass request.getPath()
	 * unchanged as the second argument to postJsonWithToken; other requests use buildPath and
	 * postJson. In both cases spaces in the path become %20 before the cache buster is added; no
	 * other character is encoded here.
	 */
	@Override
	public <T, R> R executeAs(ApiRequest<T> request, Class<? extends R> responseClass) {
		Gson gson = GsonFactory.createGson();
		ResponseInfo respInfo;
		String json;
		if(request.isRetryable()) {
			String path = buildOrderPath(request).replace(" ", "%20");
			// Chooses the separator. A path that already has a query string gets &rand=..., and
			// any other path gets ?rand=...; the replace swaps the single '?' that cacheBuster
			// produces. For example /fa/visitor-opr/delete-order/ becomes
			// /fa/visitor-opr/delete-order/?rand=1234.
			path += path.contains("?") ? cacheBuster().replace('?', '&') : cacheBuster();
			json = gson.toJson(request.getBody());
			respInfo = httpClient.postJsonWithToken(path, request.getPath(), json);
		} else {
			String path = buildPath(request).replace(" ", "%20");
			// buildPath adds no query string of its own, so the suffix is appended starting with
			// '?'.
			path += cacheBuster();
			json = gson.toJson(request.getBody());
			respInfo = httpClient.postJson(path, json);
		}

		// The same Gson instance that serialized the body parses the response, so both directions
		// use one set of adapters from GsonFactory.
		return gson.fromJson(respInfo.getBody(), responseClass);
	}

	/**
	 * Checks connectivity, then authenticates through the transport using the Android id. The
	 * signature declares no checked exceptions, so CommunicationException and LoginException leave
	 * through sneakyThrow as they are, without being wrapped.
	 */
	@Override
	public void initialize(Context context, String host, String deviceId) {
		try {
			// The connectivity test runs before any network call; its exception is raised inside
			// the outer try, so it also passes through sneakyThrow.
			if (!isLoggedIn(context)) throw new CommunicationException(2131887891);
			try {
				// The device serial (the Android id, sent as DeviceSerial by UserDataProcessor) is
				// passed as the user name argument.
				String userName = app.util.AppUtils.getAndroidId(context);
				// The argument order here is (host, userName, deviceId). login below calls the
				// same transport method with (username, deviceId, password); the host is already the transport's. Keep each call
				// site in step with the AuthApi overload it targets.
				if (!transport.login(host, userName, deviceId)) {
					// A false result is reported as LoginException, which callers can tell apart
					// from the I/O failures mapped below.
					throw new LoginException(2131888915);
				}
			} catch (SSLHandshakeException e) {
				// SSLHandshakeException is a subclass of IOException, so its catch must come
				// first; in the other order the compiler rejects this clause as unreachable. This
				// is what gives TLS handshake failures their own code.
				throw new CommunicationException(2131886499, e);
			} catch (IOException e) {
				throw new CommunicationException(2131886498, e);
			}
		} catch (Throwable thrown) {
			// Catching Throwable also covers runtime exceptions and errors, and sneakyThrow
			// rethrows each one unchanged.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Sends a GET to the buildPath result and parses the body into request.getType(). Unlike
	 * executeAs, it adds no cache-busting suffix, leaves spaces unreplaced and sends no body.
	 * Exceptions from httpClient.get pass straight out.
	 */
	@Override
	public <T> T execute(ApiRequest<T> request) throws CommunicationException, ServerBizException {
		String path = buildPath(request);
		ResponseInfo info = httpClient.get(path);
		return GsonFactory.createGson().fromJson(info.getBody(), request.getType());
	}

	/**
	 * The argument becomes httpClient's base URL; afterwards the transport is replaced by a new
	 * AuthClient over that same client.
	 */
	@Override
	public void setSessionId(String host) {
		httpClient.setBaseUrl(host);
		transport = new AuthClient(httpClient);
	}

	/**
	 * Uses the same connectivity precondition and exception mapping as initialize, but declares
	 * its checked exceptions and throws them directly instead of through sneakyThrow. The
	 * transport method it calls is changePassword.
	 */
	@Override
	public void login(Context context, String host, String username, String password) throws CommunicationException, LoginException {
		if (!isLoggedIn(context)) throw new CommunicationException(2131887891);
		try {
			// The device serial (the Android id, sent as DeviceSerial by UserDataProcessor) is sent
			// as the device id; the only caller (ChangePasswordProcessor) passes its device login
			// name and the old and the new password, which the transport's four-argument call,
			// changePassword, sends.
			String deviceId = app.util.AppUtils.getAndroidId(context);
			if (!transport.changePassword(host, deviceId, username, password)) {
				// A false result from changePassword becomes LoginException with the same code
				// initialize uses for a failed login.
				throw new LoginException(2131888915);
			}
		} catch (SSLHandshakeException e) {
			throw new CommunicationException(2131886499, e);
		} catch (IOException e) {
			throw new CommunicationException(2131886498, e);
		}
	}

	/**
	 * Requires a connected network and asks the transport to log out. It then passes null as the
	 * cookie list for the configured server host to HttpClient's shared cookie jar; what that does
	 * to stored cookies is decided by that jar.
	 */
	@Override
	public void logout(Context context) {
		try {
			if (!isLoggedIn(context))
				throw new CommunicationException(2131887891);
			try {
				transport.logout();
				// This step runs only after transport.logout returns normally. HttpUrl.get throws
				// IllegalArgumentException if the host from ServerSettings is not a well-formed
				// http or https URL; that exception escapes the IOException catch and is rethrown
				// by the outer catch.
				HttpClient.getCookieJar().saveFromResponse(HttpUrl.get(ServerSettings.getServerHost()), null);
			} catch (IOException ignored) {
				// The IOException is not attached as the cause here, unlike in initialize and
				// login.
				throw new CommunicationException(2131886498);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Checks only the device's network state: it returns true when an active network exists and is
	 * connected and false when there is none. No session state is consulted.
	 */
	@Override
	public boolean isLoggedIn(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and the null test below
		// turns that into false.
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Fetches the server time endpoint with a cache buster so that a cached response is not
	 * reused. It parses the body as a java.util.Date with the factory's Gson and returns the epoch
	 * milliseconds. How the date text is read depends on the adapters GsonFactory registers.
	 */
	@Override
	public Long getCurrentTimeMillis() throws CommunicationException, ServerBizException {
		// TIME_PATH contains no spaces, so the replace changes nothing unless the field is
		// reassigned; a clock reading of 1234 gives /DSD/API/system.svc/now?rand=1234.
		String path = TIME_PATH.replace(" ", "%20") + cacheBuster();
		ResponseInfo info = httpClient.get(path);
		return GsonFactory.createGson().fromJson(info.getBody(), Date.class).getTime();
	}

	// Rethrows any throwable, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
		// Because of erasure the cast to E is not checked at run time, so the original throwable
		// is rethrown as is. The RuntimeException return type exists so that callers can write
		// throw sneakyThrow(x) and the compiler sees that the method ends there.
		throw (E) thrown;
	}
}
