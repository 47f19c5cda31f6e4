/*
 * Holds an optional broker and optional status code and renders them as a one-line description;
 * without an equals override, filters compare equal only as the same object.
 */
package app.invoice.filter;

import app.model2.Identifiable;

import app.ui.helpers.UiHelper;

import android.content.Context;

import com.sg.norsalor.data.MainBrokerData;

public class BrokerFilter implements Identifiable {

    private static final long serialVersionUID = 437484327225795312L;

    private MainBrokerData broker;
    private String code;

    public String describe(Context context) {
        String label = "";


        if(this.broker!= null)
            label += context.getString(2131887779)+":"+this.broker.getName();

        // The code goes through the same status text lookup ProductFlagFilter uses for its name;
        // an Arabic comma without a space joins it to any broker part.
        if(this.code!=null){
            if(!label.isEmpty())
                label += "\u060c";
            label += context.getString(2131888948) + ":" + context.getString(UiHelper.getSurveyStatusTextResId(code));

        }

        return label;
    }

    public MainBrokerData getBroker() {
        return broker;
    }

    public String getCode() {
        return code;
    }

    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public void setBroker(MainBrokerData broker) {
        this.broker = broker;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
