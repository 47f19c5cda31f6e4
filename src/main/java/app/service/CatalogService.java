/*
 * Declares one UserLocationPeriod lookup by two Long keys, the only method that may throw
 * BusinessException, and two unchecked list reads returning Order2 and UserLocationPeriod records.
 */
package app.service;

import app.model2.Order2;
import app.model2.UserLocationPeriod;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * User sales office and sales office currency lookups.
 */
public interface CatalogService extends BaseService {

    UserLocationPeriod findUserSalesOffice(Long userSrvPk, Long salesOfficeSrvPk) throws BusinessException;

    List<Order2> listSalesOfficeCurrencies(Long salesOfficeId);

    List<UserLocationPeriod> listUserSalesOffices();
}
