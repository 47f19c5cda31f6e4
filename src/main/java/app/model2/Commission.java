package app.model2;

import com.sg.norsalor.data.MainBrokerData;

/**
 * Quantities of one product in one unit (tariff) for a broker: rate, ceiling and total are the final,
 * net-return and reserved quantities of the line they are taken from.
 */
public class Commission implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private MainBrokerData broker;
    private Double rate;
    private Double ceiling;
    private Double total;
    private MeasurementRecord tariff;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFirstId() {
        return id;
    }

    public Long getSecondId() {
        return null;
    }

    public MainBrokerData getBroker() {
        return broker;
    }

    public void setBroker(MainBrokerData broker) {
        this.broker = broker;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Double getCeiling() {
        return ceiling;
    }

    public void setCeiling(Double ceiling) {
        this.ceiling = ceiling;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public MeasurementRecord getTariff() {
        return tariff;
    }

    public void setTariff(MeasurementRecord tariff) {
        this.tariff = tariff;
    }
}
