/*
 * Shows a titled screen listing customer product association entries, drawn with Compose inside
 * the fragment's view. A caller passes the list to setInfoList, which stores it in LiveData. The
 * composition observes that LiveData and redraws AssociateList whenever a new list is set.
 */
package app.association.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.MutableLiveData
import app.location.ui.AppTheme
import app.model2.CustomerProductAssociationInfoData
import com.sg.norsalor.R
import com.sg.norsalor.ui.base.BaseFragment

class AssociateInfoFragment : BaseFragment() {

    private val infoList = MutableLiveData<List<CustomerProductAssociationInfoData>>()

    override fun getTitleRes() = R.string.associate_info_title
    fun setInfoList(updateCustomerProductAssociateInfoDataList: List<CustomerProductAssociationInfoData>) {
        // Setting value on LiveData must happen on the main thread.
        infoList.value = updateCustomerProductAssociateInfoDataList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme.ThemedContent {
                    val list = infoList.observeAsState()
                    // The value is asserted non-null, so setInfoList must be called before this
                    // first composes.
                    AssociateList(list.value!!)

                }
            }
        }

    }
}
