package com.sg.norsalor.coa.ui.customers;

import com.sg.norsalor.coa.model.common.VisitorBrands;

/**
 * Implemented by VisitorBrandsFragment and called from BrandsAdapter rows.
 */
interface OnBrandSelectedListener {
    void onBrandSelected(VisitorBrands brandDto);
}
