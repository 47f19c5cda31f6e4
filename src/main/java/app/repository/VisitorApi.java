/*
 * Retrofit declarations for the visitor endpoints under visitor-opr: login, brands, customers,
 * customer orders, order detail and follow-ups. Methods returning LiveData of Resource depend on a
 * LiveData call adapter registered with Retrofit. The two paged lists return Call, so the caller
 * chooses when to run each page request.
 */
package app.repository;

import androidx.lifecycle.LiveData;

import com.sg.norsalor.coa.model.common.BasePagingResponse;
import com.sg.norsalor.coa.model.common.DataBasedResponse;
import com.sg.norsalor.coa.model.common.Resource;
import com.sg.norsalor.coa.model.hisotry.Brand;
import com.sg.norsalor.coa.model.followup.FollowUpDetail;
import com.sg.norsalor.coa.model.hisotry.Order;
import com.sg.norsalor.coa.model.hisotry.OrderDetail;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;
import com.sg.norsalor.coa.model.visitorlogin.VisitorLoginRequest;
import com.sg.norsalor.coa.model.visitorlogin.VisitorLoginResponse;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VisitorApi {
    /**
     * The request object is sent as the body through the converter configured on Retrofit.
     */
    @POST("visitor-opr/visitor-login/")
    LiveData<Resource<DataBasedResponse<VisitorLoginResponse>>> login(@Body VisitorLoginRequest visitorLoginRequest);

    @GET("visitor-opr/brands/")
    LiveData<Resource<DataBasedResponse<ArrayList<Brand>>>> listBrands(@Query("economic_code") String economicCode);

    /**
     * Retrofit leaves null query values out of the URL, so null filters, sort or ids are omitted;
     * the int page is always sent.
     */
    @GET("visitor-opr/customer/")
    retrofit2.Call<BasePagingResponse<VisitorCustomer>> listCustomers(@Query("sales_office_id") Long salesOfficeId,
                                                                      @Query("brand_id") Long brandId,
                                                                      @Query("page") int pageIndex,
                                                                      @Query("filters") String f, @Query("sort") String s);

    @GET("visitor-opr/customer-orders/")
    retrofit2.Call<DataBasedResponse<BasePagingResponse<Order>>> listCustomerOrders(@Query("sales_office_id") Long salesOfficeId, @Query("page") int page, @Query("customer_id") Long customerId);

    @GET("visitor-opr/order-detail/")
    LiveData<Resource<DataBasedResponse<OrderDetail>>> getOrderDetail(@Query("sales_office_id") Long salesOfficeId,
                                                                      @Query("customer_id") Long customerId,
                                                                      @Query("doc_id") Long docId);

    @GET("visitor-opr/follow-up/")
    LiveData<Resource<FollowUpDetail>> getFollowUp(@Query("id") Long id);

    /**
     * Get, save and delete share one path; only the HTTP method selects the operation.
     */
    @POST("visitor-opr/follow-up/")
    LiveData<Resource<DataBasedResponse<Integer>>> saveFollowUp(@Body FollowUpDetail followUp);

    @DELETE("visitor-opr/follow-up/")
    LiveData<Resource<DataBasedResponse<Integer>>> deleteFollowUp(@Query("id") Long id);

}
