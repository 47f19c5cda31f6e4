package app.model2;

import java.util.Date;

/**
 * An unexecuted-reason record of a tour item activity: owner is the activity, priority the customer,
 * cargo the reason, service the location where it was given; location, schedule, route, vehicle and
 * driver are the documents it may refer to (the first one set is used).
 */
public class DispatchOrder implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Assignment2 owner;
    private Customer2 priority;
    private BaseEntity location;
    private BaseEntity schedule;
    private BaseEntity route;
    private BaseEntity vehicle;
    private BaseEntity driver;
    private NamedEntry cargo;
    private LocationRecord service;
    private Date startDate;

    public Assignment2 getOwner() {
        return owner;
    }

    public void setOwner(Assignment2 owner) {
        this.owner = owner;
    }

    public Customer2 getPriority() {
        return priority;
    }

    public void setPriority(Customer2 priority) {
        this.priority = priority;
    }

    public BaseEntity getLocation() {
        return location;
    }

    public void setLocation(BaseEntity location) {
        this.location = location;
    }

    public BaseEntity getSchedule() {
        return schedule;
    }

    public void setSchedule(BaseEntity schedule) {
        this.schedule = schedule;
    }

    public BaseEntity getRoute() {
        return route;
    }

    public void setRoute(BaseEntity route) {
        this.route = route;
    }

    public BaseEntity getVehicle() {
        return vehicle;
    }

    public void setVehicle(BaseEntity vehicle) {
        this.vehicle = vehicle;
    }

    public BaseEntity getDriver() {
        return driver;
    }

    public void setDriver(BaseEntity driver) {
        this.driver = driver;
    }

    public NamedEntry getCargo() {
        return cargo;
    }

    public void setCargo(NamedEntry cargo) {
        this.cargo = cargo;
    }

    public LocationRecord getService() {
        return service;
    }

    public void setService(LocationRecord service) {
        this.service = service;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
