/*
 * Exposes visitor login, follow-up and customer-list data from VisitorCustomerRepository to the
 * UI. Each request kind has an input MutableLiveData, and a switchMap turns each new input into a
 * repository call. A newer input replaces the previous source, so only the latest result is
 * delivered while someone observes. filterData and sortData are public mutable objects the UI
 * edits before passing them to the repository. The paged list, network state and brands come
 * straight from the repository.
 */
package app.visitor;

import app.viewmodel.DataState;
import app.viewmodel.Status;
import auth.AuthTokenProvider;
import com.sg.norsalor.common.DistributionApplication;
import app.viewmodel.VisitorCustomerRepository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.sg.norsalor.coa.model.hisotry.Brand;
import com.sg.norsalor.coa.model.followup.FollowUpDetail;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersFilterData;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersSortData;
import com.sg.norsalor.coa.model.visitorlogin.VisitorLoginRequest;
import com.sg.norsalor.coa.model.visitorlogin.VisitorLoginResponse;

import java.util.ArrayList;

import androidx.paging.PagedList;
import kotlin.jvm.functions.Function1;

public class VisitorCustomerViewModel extends ViewModel {
    private MutableLiveData<VisitorLoginRequest> loginRequest;
    public VisitorCustomersFilterData filterData;
    public VisitorCustomersSortData sortData;
    public LiveData<DataState<VisitorLoginResponse>> loginResult;
    @NonNull
    private VisitorCustomerRepository repository;
    private MutableLiveData<Long> followUpIdInput;
    public LiveData<DataState<FollowUpDetail>> followUpDetailResult;
    private MutableLiveData<FollowUpDetail> followUpDetailInput;
    public LiveData<DataState<Integer>> followUpUpdateResult;
    private MutableLiveData<Long> lastIdInput;
    public LiveData<DataState<Integer>> lastIdResult;
    private MutableLiveData<Long> getCountTrigger;

    public VisitorCustomerViewModel(VisitorCustomerRepository repository) {
        this.filterData = new VisitorCustomersFilterData();
        this.sortData = new VisitorCustomersSortData();
        this.loginRequest = new MutableLiveData<>();
        // switchMap is lazy: loginLiveData runs only while loginResult has an active observer, and
        // then with the latest request.
        this.loginResult = Transformations.switchMap(this.loginRequest,
                (Function1<VisitorLoginRequest, LiveData<DataState<VisitorLoginResponse>>>) input -> loginLiveData(input));
        this.followUpIdInput = new MutableLiveData<>();
        this.followUpDetailResult = Transformations.switchMap(this.followUpIdInput,
                (Function1<Long, LiveData<DataState<FollowUpDetail>>>) input -> followUpDetailLiveData(input));
        this.followUpDetailInput = new MutableLiveData<>();
        this.followUpUpdateResult = Transformations.switchMap(this.followUpDetailInput,
                (Function1<FollowUpDetail, LiveData<DataState<Integer>>>) input -> followUpUpdateLiveData(input));
        this.lastIdInput = new MutableLiveData<>();
        // Each new last-id input starts a repository.getCount call whose result appears on
        // lastIdResult.
        this.lastIdResult = Transformations.switchMap(this.lastIdInput,
                (Function1<Long, LiveData<DataState<Integer>>>) input -> lastIdLiveData(input));
        this.getCountTrigger = new MutableLiveData<>();
        // The switchMap lambdas read repository only when an input fires, so assigning it last in
        // the constructor is enough.
        this.repository = repository;
    }

    private LiveData loginLiveData(VisitorLoginRequest request) {
        LiveData result = repository.login(request);
        // A successful login's token is kept per brand for the COA order calls (AuthTokenProvider).
        return Transformations.map((LiveData<DataState<VisitorLoginResponse>>) result, (Function1<DataState<VisitorLoginResponse>, DataState<VisitorLoginResponse>>) state -> {
            // The token is saved only for a successful state that carries data. Every state,
            // failures included, passes through unchanged.
            if (state != null && state.getStatus() == Status.SUCCESS && state.getData() != null) {
                new AuthTokenProvider(DistributionApplication.getInstance())
                        .saveAuthToken(state.getData().getBrandId(), state.getData().getToken());
            }
            return state;
        });
    }

    private LiveData followUpDetailLiveData(Long input) {
        return repository.getFollowUp(input);
    }

    private LiveData followUpUpdateLiveData(FollowUpDetail input) {
        // The update result comes from repository.getFollowUpCount for the given detail.
        return repository.getFollowUpCount(input);
    }

    private LiveData lastIdLiveData(Long input) {
        return repository.getCount(input);
    }

    public void setLastIdInput(Long value) {
        this.lastIdInput.setValue(value);
    }

    /**
     * Passes the current filter and sort objects, not copies, so later edits to them can affect
     * what the repository holds.
     */
    public void applyFilter() {
        repository.setFilter(filterData, sortData);
    }

    public void setFollowUpId(Long value) {
        this.followUpIdInput.setValue(value);
    }

    public LiveData<Status> getBrandsLiveData() {
        return repository.getNetworkState();
    }

    public LiveData<DataState<ArrayList<Brand>>> getBrands(String visitorNumber) {
        return repository.getVisitorBrands(visitorNumber);
    }

    public LiveData<PagedList<VisitorCustomer>> getCustomersLiveData() {
        return repository.getPagedList();
    }

    public boolean isLoading() {
        return repository.isListEmpty();
    }

    public void setFollowUpDetail(FollowUpDetail detail) {
        this.followUpDetailInput.setValue(detail);
    }

    /**
     * Delegates to the repository's retry.
     */
    public void refreshCustomers() {
        this.repository.retry();
    }

    public void resetFilter() {
        this.repository.applyFilter(filterData, sortData);
    }

    public void login(Long brand, String visitorNumber, String visitorPass, String StrDate, String visitScheduleTypeDate) {
        // setValue emits a new request object on every call, so each call reaches the switchMap
        // even with identical credentials.
        this.loginRequest.setValue(new VisitorLoginRequest(brand, visitorNumber, visitorPass, StrDate, visitScheduleTypeDate));
    }
}
