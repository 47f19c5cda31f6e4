/*
 * Declares what the quick-doc screens need from their host activity: the item list, target
 * document flag and title, guide host, form and broker data, a refresh call and the selected
 * quantity tab.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.Customer2;
import app.model2.FormContext;

import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;

import java.util.List;

public interface QuickDocHost {

    List<QuickDocItem> getQuickDocItems();

    boolean hasTargetDocument();

    Guide getGuideHost();

    String getDocumentTitle();

    FormContext getSalesDocumentData();

    void refreshQuickDocs();

    List<MainBrokerData> getBrokers();

    QuickDocGeneratorActivity.QuantityKind getSelectedTab();

    void setSelectedTab(QuickDocGeneratorActivity.QuantityKind selectedTab);

    Customer2 getDocumentFormatter();
}
