/*
 * Callback through which the brand list reports the brand the user tapped.
 */
package com.sg.norsalor.coa.ui.customers;

import com.sg.norsalor.coa.model.hisotry.Brand;

interface OnBrandSelectedListener {
    void onBrandSelected(Brand brandDto);
}
