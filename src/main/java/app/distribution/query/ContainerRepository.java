/*
 * Builds order-line and stock summaries for containers and products from the local SQLite
 * database. Each public lookup runs a raw SQL string from ReportQueries, reads the rows into
 * ProductSearchCriteria objects and closes that cursor before it runs further unit queries. It
 * then hands products plus measurement-unit maps, keyed by product or container id, to
 * ContainerReportBuilder or StockReportBuilder. Two flags computed by checkDistribution come from
 * services fetched through ServiceLocator on every call. The unit menu code comes from the current
 * user's "VehicleRepositoryMENU" setting, falling back to "defaultMENU".
 */
package app.distribution.query;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.distribution.DistributionDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.model2.Agreement;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.logging.XmlLogger;
import app.sales.ServiceLocator;
import app.sales.order.ContainerReportBuilder;
import app.sales.order.OrderLine;
import app.sales.order.ProductSearchCriteria;
import app.sales.order.StockReportBuilder;
import app.sales.order.StockSummaryType;
import app.dratano.DistributionAssignmentDaoImpl;
import app.service.DocumentService2;
import app.service.InventoryService2;
import app.service.ReceiptRepository;
import app.service.SettingsService;
import app.service.StockService;
import app.util.SessionManager;
import data.ItemRepository;

import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.processor.model.MeasurementUnit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves ItemRepository lookups with the database handle inherited from DaoBase; every query
 * passes null selection arguments, so each SQL string must be complete as built.
 */
public class ContainerRepository extends DaoBase implements ItemRepository {

	/**
	 * Used only by findGroup to fetch distribution assignments for a tour in a given status.
	 */
	private DistributionDao assignmentLookup;
	/**
	 * Read per call to get the current user's unit menu code.
	 */
	private SettingsService settings = ServiceLocator.getSettingsService();
	/**
	 * Resolves the assignment status entries by type and code in findGroup.
	 */
	private DataDao configReader;

	/**
	 * Both DAOs are built on the same accessor as this repository, so they read the same database.
	 */
	public ContainerRepository(SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
        configReader = new SalesDatabaseDao(sqliteAccessor);
        assignmentLookup = new DistributionAssignmentDaoImpl(sqliteAccessor);
	}

	/**
	 * Same check with showWarnings false: it yields false only when the customer has no status-2
	 * assignments and the latest agreement has quantity 2; every other path yields true.
	 */
	private boolean canDistribute(){
		return checkDistribution(false);
	}

    /**
     * Decides the distribution flag for the current customer. With a status-2 assignment present
     * it returns true. With none, and a latest agreement whose quantity is exactly 2, it returns
     * hasAgreementContainers(agreement) when showWarnings is true, else false. A missing agreement
     * or any other quantity returns true.
     */
    private boolean checkDistribution(boolean showWarnings) {
        DocumentService2 documentService = ServiceLocator.getDocumentService();
        StockService stockService = ServiceLocator.getStockService();
        ReceiptRepository receiptRepository = ServiceLocator.getReceiptRepository();
        InventoryService2 ips = ServiceLocator.getInventoryService2();
        try {
            Long customerId = documentService.getCurrentCustomerId();
            NamedEntry status = stockService.findAddress(
                    "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "2");

            List<OrderDocument> list = receiptRepository.listAssignmentsByTourAndStatus(customerId, status, false);
            // A non-empty assignment list skips the agreement check entirely and falls through to
            // true.
            boolean noNeedToCheck = list != null && list.size() > 0;
            if (!noNeedToCheck) {
                Agreement agreement = ips.getLatestAgreement(customerId);
                if (agreement != null && agreement.getQuantity() == 2) {
                    if (showWarnings) {
                        return ips.hasAgreementContainers(agreement);
                    }else
                        return false;
                }
            }
        } catch (BusinessException e) {
        }
        return true;
    }

    /**
     * Splits product ids by the active flag, which readProductItems sets when a row lacks ratio
     * columns. Inactive ids need per-product units, active ids need per-container units. Duplicate
     * ids collapse because both collections are sets.
     */
    private ProductIdSets partitionProductIds(List<ProductSearchCriteria> products) {
        Set<Long> sparseIds = new HashSet<Long>();
        Set<Long> containerIds = new HashSet<Long>();
        for (ProductSearchCriteria pss : products) {
            if (!pss.isActive())
                sparseIds.add(pss.getId());
            else
                containerIds.add(pss.getId());
        }
        return new ProductIdSets(sparseIds, containerIds);
    }

    /**
     * Reads the first column of the first row as an int; a null or empty cursor gives 0. The
     * caller still owns and closes the cursor.
     */
    private static int countFromCursor(Cursor c) {
        if (c != null && c.moveToFirst())
            return c.getInt(0);
        else
            return 0;
    }

    /**
     * Pairs the two id sets produced by partitionProductIds.
     */
    private class ProductIdSets {
        Set<Long> sparseIds;
        Set<Long> containerIds;

        public ProductIdSets(Set<Long> sparseIds, Set<Long> containerIds) {
            this.sparseIds = sparseIds;
            this.containerIds = containerIds;
        }
    }

    /**
     * Per-product unit maps filled by readMinMaxUnits: maxUnits keeps the unit with the smallest
     * DS/SD ratio and minUnits the one with the largest.
     */
    private class MinMaxUnits {
        public LongSparseArray<MeasurementUnit> maxUnits;
        public LongSparseArray<MeasurementUnit> minUnits;
    }

    /**
     * Shared pipeline for the multi-row container lookups: read products, load product units for
     * inactive ids, container units for active ids and max units for inactive ids, then build
     * summaries. Returns null when the builder throws.
     */
    private List<OrderLine> loadContainerItems(String sql) {
        Cursor c = null;
        List<ProductSearchCriteria> products;
        try {
            c = database.rawQuery(sql, null);
            products = readProductItems(c);
        } finally {
            if (c != null)
                c.close();
        }
        ProductIdSets partition = partitionProductIds(products);
        Set<Long> sparse = partition.sparseIds;
        Set<Long> dense = partition.containerIds;
        LongSparseArray<MeasurementUnit> sparseUnits = loadUnitsByProduct(sparse);
        LongSparseArray<MeasurementUnit> denseUnits = loadUnitsByContainer(dense);
        // Min-max units are loaded for inactive ids only, and only the max map reaches the
        // builder.
        MinMaxUnits minMix = loadMinMaxUnits(sparse);

        List<OrderLine> result = null;
        try {
            // Both distribution variants are passed, so checkDistribution runs twice here and
            // queries the services each time.
            result = ContainerReportBuilder.buildContainerSummaries(products, sparseUnits, denseUnits,
                    minMix.maxUnits, checkDistribution(true), canDistribute());
        } catch (Exception e) {
            Log.e("Container VR", e.getMessage());
            XmlLogger.getLogger().logError(e.getMessage(), null, e);
        }
        return result;
    }

    /**
     * Single-row variant: the first product's active flag alone decides which unit maps are
     * loaded. If it is active, only container units are loaded; otherwise only product and max
     * units. The other maps stay null for the builder.
     */
    private OrderLine loadContainerItem(String sql) {
        OrderLine item = null;
        Cursor c = null;
        List<ProductSearchCriteria> products;
        try {
            c = database.rawQuery(sql, null);
            products = readProductItems(c);
        } finally {
            if (c != null)
                c.close();
        }
        // No rows means no summary is built and null is returned.
        if (products.size() > 0) {
            ProductIdSets partition = partitionProductIds(products);
            LongSparseArray<MeasurementUnit> units = null;
            LongSparseArray<MeasurementUnit> containerUnits = null;
            LongSparseArray<MeasurementUnit> maxUnits = null;
            if (products.get(0).isActive()) {
                containerUnits = loadUnitsByContainer(partition.containerIds);
            } else {
                Set<Long> ids = partition.sparseIds;
                units = loadUnitsByProduct(ids);
                MinMaxUnits minMix = loadMinMaxUnits(ids);
                maxUnits = minMix.maxUnits;
            }

            try {
                // Only the first built summary is returned; an empty builder result throws inside
                // the try and ends as a logged null.
                item = ContainerReportBuilder.buildContainerSummaries(products, units, containerUnits,
                        maxUnits, checkDistribution(true), canDistribute()).get(0);
            } catch (Exception e) {
                Log.e("Container VR", e.getMessage());
                XmlLogger.getLogger().logError(e.getMessage(), null, e);
            }
        }
        return item;
    }

	/**
	 * Maps each row's FK_PRDT to a unit with both ratios. A later row for the same product
	 * replaces the earlier one. The cursor must be non-null and is left open for the caller.
	 */
	private LongSparseArray<MeasurementUnit> mapUnitsByProduct(Cursor c) {
		LongSparseArray<MeasurementUnit> units = new LongSparseArray<MeasurementUnit>();

        while (c.moveToNext()) {
            MeasurementUnit unit = new MeasurementUnit();
            unit.setName(c.getString(c.getColumnIndex("NAME")));
            unit.setId(c.getLong(c.getColumnIndex("_id")));
            unit.setDSRatio(c.getDouble(c.getColumnIndex("DISTINATION_RATIO")));
            unit.setSDRatio(c.getDouble(c.getColumnIndex("SOURCE_RATIO")));
            units.put(c.getLong(c.getColumnIndex("FK_PRDT")), unit);
        }

		return units;
	}

	/**
	 * Builds a unit from the next row only, or returns null when there is none. It closes the
	 * cursor it is given in every case.
	 */
	private MeasurementUnit readUnit(Cursor c) {
        try {
            if (c.moveToNext()) {
                MeasurementUnit unit = new MeasurementUnit();
                unit.setName(c.getString(c.getColumnIndex("NAME")));
                unit.setId(c.getLong(c.getColumnIndex("_id")));
                unit.setDSRatio(c.getDouble(c.getColumnIndex("DISTINATION_RATIO")));
                unit.setSDRatio(c.getDouble(c.getColumnIndex("SOURCE_RATIO")));
                return unit;
            }
        } finally {
            if (c != null)
                c.close();
        }
        return null;
	}

    /**
     * Reads the next row into a unit with the same columns as readUnit and closes the cursor it is
     * given.
     */
    private MeasurementUnit readUnitWithFlag(Cursor c, boolean avoidRatios) {
        try {
            if (c.moveToNext()) {
                MeasurementUnit unit = new MeasurementUnit();
                unit.setName(c.getString(c.getColumnIndex("NAME")));
                unit.setId(c.getLong(c.getColumnIndex("_id")));
                unit.setDSRatio(c.getDouble(c.getColumnIndex("DISTINATION_RATIO")));
                unit.setSDRatio(c.getDouble(c.getColumnIndex("SOURCE_RATIO")));
                return unit;
            }
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

	/**
	 * Keys units by CONTAINER_ID and fixes both ratios at 1.0, matching the 1.0 ratios
	 * readProductItems assigns to rows without ratio columns.
	 */
	private LongSparseArray<MeasurementUnit> mapUnitsByContainer(Cursor c) {
		LongSparseArray<MeasurementUnit> units = new LongSparseArray<MeasurementUnit>();

		while (c.moveToNext()) {
			MeasurementUnit unit = new MeasurementUnit();
			unit.setName(c.getString(c.getColumnIndex("NAME")));
			unit.setId(c.getLong(c.getColumnIndex("_id")));
			unit.setDSRatio(1.0);
			unit.setSDRatio(1.0);
			units.put(c.getLong(c.getColumnIndex("CONTAINER_ID")), unit);
		}

		return units;
	}

    /**
     * Keeps two extremes per product by DS/SD ratio. Example: unit A has DS 1 and SD 12, giving a
     * ratio near 0.083; unit B has DS 1 and SD 1, giving 1.0. Reading A first seeds both maps.
     * Then B leaves maxUnits at A, since 0.083 is not greater than 1.0, and replaces minUnits with
     * B. On equal ratios the first row read stays.
     */
    private MinMaxUnits readMinMaxUnits(Cursor c) {
        MinMaxUnits result = new MinMaxUnits();
        result.maxUnits = new LongSparseArray<MeasurementUnit>();
        result.minUnits = new LongSparseArray<MeasurementUnit>();

        try {
            while (c.moveToNext()) {
                MeasurementUnit unit = new MeasurementUnit();
                unit.setName(c.getString(c.getColumnIndex("NAME")));
                unit.setId(c.getLong(c.getColumnIndex("_id")));
                unit.setDSRatio(c.getDouble(c.getColumnIndex("DISTINATION_RATIO")));
                unit.setSDRatio(c.getDouble(c.getColumnIndex("SOURCE_RATIO")));
                long productId = c.getLong(c.getColumnIndex("FK_PRDT"));
                MeasurementUnit currentMax = result.maxUnits.get(productId);
                MeasurementUnit currentMin = result.minUnits.get(productId);
                if (currentMax != null) {
                    // The boxed Double is what supplies compareTo for the ratio comparison.
                    Double ratio = currentMax.getDSRatio() / currentMax.getSDRatio();
                    if (ratio.compareTo(unit.getDSRatio() / unit.getSDRatio()) > 0)
                        result.maxUnits.put(productId, unit);
                } else
                    result.maxUnits.put(productId, unit);
                if (currentMin != null) {
                    Double ratio = currentMin.getDSRatio() / currentMin.getSDRatio();
                    if (ratio.compareTo(unit.getDSRatio() / unit.getSDRatio()) < 0)
                        result.minUnits.put(productId, unit);
                } else
                    result.minUnits.put(productId, unit);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }

    /**
     * Never returns null: a null cursor gives an empty list. Every row yields one entry with
     * PRODUCT_ID set, but the other fields are filled only when QUERYTYPE is not null.
     */
    @NonNull
    private List<ProductSearchCriteria> readProductItems(Cursor c) {
        List<ProductSearchCriteria> products = new ArrayList<ProductSearchCriteria>();
        if (c != null)
            while (c.moveToNext()) {
                ProductSearchCriteria pss = new ProductSearchCriteria();
				pss.setId(c.getLong(c.getColumnIndex("PRODUCT_ID")));
                if (!c.isNull(c.getColumnIndex("QUERYTYPE"))) {
                    // valueOf throws on a QUERYTYPE text that matches no StockSummaryType
                    // constant, and callers do not catch it, because reading happens outside their
                    // builder try blocks.
                    pss.setType(StockSummaryType.valueOf(c.getString(c
                            .getColumnIndex("QUERYTYPE"))));
                    pss.setCategoryId(c.getLong(c.getColumnIndex("MEUN_ID")));
                    pss.setRatio1(c.getDouble(c.getColumnIndex("QUANTITY")));
                    pss.setId(c.getLong(c.getColumnIndex("PRODUCT_ID")));
                    pss.setCode(c.getString(c.getColumnIndex("ProductCode")));
                    pss.setName(c.getString(c.getColumnIndex("ProductName")));

                    // Ratios are taken only when both columns are present. Otherwise the row is
                    // marked active with ratios 1.0, which sends its id to the container-unit
                    // lookups.
                    if (!c.isNull(c.getColumnIndex("DISTINATION_RATIO"))
                            && !c.isNull(c.getColumnIndex("SOURCE_RATIO"))) {
                        pss.setRatio2(c.getDouble(c
                                .getColumnIndex("DISTINATION_RATIO")));
                        pss.setRatio3(c.getDouble(c
                                .getColumnIndex("SOURCE_RATIO")));
                    } else {
                        pss.setActive(true);
                        pss.setRatio2(1.0);
                        pss.setRatio3(1.0);
                    }
                    // Parent and group ids are optional and stay unset when their columns are
                    // null.
                    if (!c.isNull(c.getColumnIndex("MAIN_BROKER_ID"))) {
                        pss.setParentId(c.getLong(c
                                .getColumnIndex("MAIN_BROKER_ID")));
                    }

					if (!c.isNull(c.getColumnIndex("TRACKING_FACTOR_ID"))) {
						pss.setGroupId(c.getLong(c
								.getColumnIndex("TRACKING_FACTOR_ID")));
					}
                }
                products.add(pss);
            }
        return products;
    }

	/**
	 * Loads per-product units for the current user's menu code. findItemsInRoute, findItem and
	 * findRouteItems use it instead of the container-unit maps.
	 */
	private LongSparseArray<MeasurementUnit> loadMenuUnits(Set<Long> productIDs) {
		long currentuser = SessionManager.getInstance().getCurrentUserId();
		String menu = settings.findSettingText(
                "VehicleRepositoryMENU", currentuser);
        menu = menu == null ? "defaultMENU" : menu;

        String productMeasurementUnitsQuery = ReportQueries.productMeasurementUnitsQuery(productIDs, menu);
        Cursor c = null;
        try {
            c = database.rawQuery(productMeasurementUnitsQuery, null);
            // mapUnitsByProduct leaves the cursor open, so it is closed here even when mapping
            // throws.
            return mapUnitsByProduct(c);
        } finally {
            if (c != null)
                c.close();
        }
	}

    /**
     * Loads per-product units for the given ids. The empty map is only a starting value that the
     * query result replaces.
     */
    private LongSparseArray<MeasurementUnit> loadUnitsByProduct(Set<Long> productIds) {
        String sql = ReportQueries.containerMeasurementUnitsQuery(productIds);
        LongSparseArray<MeasurementUnit> units = new LongSparseArray<MeasurementUnit>();

        Cursor c = null;
        try {
            c = database.rawQuery(sql, null);
            units = mapUnitsByProduct(c);
        } finally {
            if (c != null)
                c.close();
        }
        return units;
    }

    /**
     * Loads per-container units with ratios fixed at 1.0 for the given container ids.
     */
    private LongSparseArray<MeasurementUnit> loadUnitsByContainer(Set<Long> containerIds) {
        String sql = ReportQueries.containerUnitNamesQuery(containerIds);
        LongSparseArray<MeasurementUnit> units = new LongSparseArray<MeasurementUnit>();

        Cursor c = null;

        try {
            c = database.rawQuery(sql, null);
            units = mapUnitsByContainer(c);
        } finally {
            if (c != null)
                c.close();
        }
        return units;
    }

    /**
     * Runs the per-product unit query with the fixed "maxMinMENU" code and reduces the rows to the
     * smallest and largest ratio units for each product.
     */
    private MinMaxUnits loadMinMaxUnits(Set<Long> productIds) {
        String sql = ReportQueries.productMeasurementUnitsQuery(productIds, "maxMinMENU");
        MinMaxUnits result = null;

        Cursor c = null;
        try {
            c = database.rawQuery(sql, null);
            result = readMinMaxUnits(c);
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }

    /**
     * Looks up the first assignment for the tour in status code 2 and falls back to status code 3.
     * That assignment's description and name fill the joiner. A null groupId, no match or a
     * FinderException all give an empty joiner rather than null.
     */
    @Override
	public TextJoiner findGroup(Long groupId) {
		TextJoiner textJoiner = new TextJoiner();
		try {
			NamedEntry actualstatus = configReader.findNamedEntryByCodes(
                    "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "2");
            NamedEntry deliveredstatus = configReader.findNamedEntryByCodes(
                    "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "3");

            if (groupId != null) {
                List<OrderDocument> actualLoads = assignmentLookup.findByTourAndStatus(groupId,
                        actualstatus, false);
                OrderDocument distribution =
                        actualLoads != null && actualLoads.size() > 0 ? actualLoads.get(0) : null;
                if (distribution == null) {
                    List<OrderDocument> deliveredLoads = assignmentLookup.findByTourAndStatus(groupId, deliveredstatus, false);
                    if (deliveredLoads != null && deliveredLoads.size() > 0)
                        distribution = deliveredLoads.get(0);
                }
                if (distribution != null) {
                    textJoiner.addItem(distribution.getDescription());
                    textJoiner.setLabel(distribution.getName());
                }
            }
		} catch (FinderException e) {
		}
		return textJoiner;
	}

    /**
     * Returns the product's unit from the first row for the current user's menu code, or null when
     * there is no row.
     */
    @Override
	public MeasurementUnit findMeasurementUnit(Long productId) {
		long currentuser = SessionManager.getInstance().getCurrentUserId();
		String menu = settings.findSettingText(
                "VehicleRepositoryMENU", currentuser);
        menu = menu == null ? "defaultMENU" : menu;

        String productMeasurementUnitQuery = ReportQueries.productMeasurementUnitQuery(productId, menu);
        Cursor c = null;
        try {
            c = database.rawQuery(productMeasurementUnitQuery, null);
            return readUnit(c);
        } finally {
            if (c != null)
                c.close();
        }
	}

    /**
     * Builds stock summaries for every product on the route, using menu units plus both min and
     * max maps and checkDistribution(false). A null route or a builder failure gives an empty
     * list, never null.
     */
    @Override
	public List<OrderLine> findItemsInRoute(Long routeId, boolean fillRatios) {
		if (routeId != null) {
            String sql = ReportQueries.distributionUnionQuery(routeId);
            Cursor c = null;
            List<ProductSearchCriteria> products;
            try {
				c = database.rawQuery(sql, null);
				products = readProductItems(c);
            } finally {
                if (c != null)
                    c.close();
            }
            if (products != null) {
                // Ids go into a set, so a product appearing in several union rows is queried once
                // for its units.
                Set<Long> productIds = new HashSet<Long>();
                for (ProductSearchCriteria pss : products) {
                    productIds.add(pss.getId());
                }
                LongSparseArray<MeasurementUnit> menuMeasurementUnits = loadMenuUnits(productIds);
                LongSparseArray<MeasurementUnit> maxMeasurementUnits = null;
                LongSparseArray<MeasurementUnit> minMeasurementUnits = null;
                MinMaxUnits minMax = loadMinMaxUnits(productIds);
                maxMeasurementUnits = minMax.maxUnits;
                minMeasurementUnits = minMax.minUnits;

                try {
                    return StockReportBuilder.buildStockSummaries(products,
                            menuMeasurementUnits, maxMeasurementUnits,
                            minMeasurementUnits, checkDistribution(false), fillRatios);
                } catch (Exception e) {
                    Log.e("Container VR", e.getMessage());
                    XmlLogger.getLogger().logError(e.getMessage(), null, e);
                }
            }
        }
        return new ArrayList<OrderLine>();
	}

	/**
	 * Container summaries for an order; the boolean passed to deliveredUnionQuery is true here and
	 * false in findItemsForCustomer. The result is null when building fails.
	 */
	@Nullable
	@Override
	public List<OrderLine> findItemsForOrder(Long orderId) {
		String sql = ReportQueries.deliveredUnionQuery(orderId, true);
		return loadContainerItems(sql);
	}

    /**
     * Same menu and query as findMeasurementUnit, read through readUnitWithFlag.
     */
    @Override
    public MeasurementUnit findUnit(Long productId, boolean avoidRatios) {
        long currentuser = SessionManager.getInstance().getCurrentUserId();
        String menu = settings.findSettingText(
                "VehicleRepositoryMENU", currentuser);
        menu = menu == null ? "defaultMENU" : menu;

        String productMeasurementUnitQuery = ReportQueries.productMeasurementUnitQuery(productId, menu);
        Cursor c = null;
        try {
            c = database.rawQuery(productMeasurementUnitQuery, null);
            return readUnitWithFlag(c, avoidRatios);
        } finally {
            if (c != null)
                c.close();
        }
    }

	/**
	 * Repeats the loadContainerItems pipeline inline for the given products of a customer. It
	 * loads units for both partitions and returns null when the builder throws.
	 */
	@Nullable
	@Override
	public List<OrderLine> findItemsByIds(@NonNull Long customerId,
			@NonNull List<Long> productIds) {
		String sql = ReportQueries.productsUnionQuery(customerId, productIds);
        List<OrderLine> result = null;
        Cursor c = null;
        List<ProductSearchCriteria> products;
        try {
            c = database.rawQuery(sql, null);
            products = readProductItems(c);
        } finally {
            if (c != null)
                c.close();
        }
		ProductIdSets partition = partitionProductIds(products);
		Set<Long> sparse = partition.sparseIds;
        Set<Long> dense = partition.containerIds;
		LongSparseArray<MeasurementUnit> sparseUnits = loadUnitsByProduct(sparse);
		LongSparseArray<MeasurementUnit> denseUnits = loadUnitsByContainer(dense);
		MinMaxUnits minMix = loadMinMaxUnits(sparse);

        try {
            result = ContainerReportBuilder.buildContainerSummaries(products, sparseUnits, denseUnits,
                    minMix.maxUnits, checkDistribution(true), canDistribute());
        } catch (Exception e) {
            Log.e("Container VR", e.getMessage());
			XmlLogger.getLogger().logError(e.getMessage(), null, e);
		}
		return result;
	}

	/**
	 * Builds one stock summary for a product on a route. The presence of locationId becomes the
	 * builder's last flag. A null route, an empty result or any builder exception returns null
	 * without logging.
	 */
	@Override
	public OrderLine findItem(Long routeId, Long productId, Long locationId) {
		if (routeId == null)
			return null;

		String sql1 = ReportQueries.productTrackingUnionQuery(routeId, productId, locationId);
		List<ProductSearchCriteria> stockSummaries1 = new ArrayList<ProductSearchCriteria>();
		Cursor c = null;
		try {
			c = database.rawQuery(sql1, null);
			stockSummaries1 = readProductItems(c);
		} finally {
			if (c != null)
				c.close();
		}
		if (stockSummaries1 == null)
			return null;

		Set<Long> productIDs1 = new HashSet<Long>();

		for (ProductSearchCriteria pss : stockSummaries1) {
			productIDs1.add(pss.getId());
		}


		LongSparseArray<MeasurementUnit> menuMeasurementUnits1 = loadMenuUnits(productIDs1);
		LongSparseArray<MeasurementUnit> maxMeasurementUnits1 = null;
		LongSparseArray<MeasurementUnit> minMeasurementUnits1 = null;
		MinMaxUnits minMax = loadMinMaxUnits(productIDs1);
		maxMeasurementUnits1 = minMax.maxUnits;
		minMeasurementUnits1 = minMax.minUnits;

		try {
			return StockReportBuilder.buildStockSummaries(stockSummaries1,
					menuMeasurementUnits1, maxMeasurementUnits1,
					minMeasurementUnits1, checkDistribution(false), locationId != null).get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Uses the given menu code directly instead of the user setting; null falls back to
	 * "defaultMENU".
	 */
	@Override
	public MeasurementUnit findUnitByCode(Long id, String code) {
        code = code == null ? "defaultMENU" : code;

        String productMeasurementUnitQuery = ReportQueries.productMeasurementUnitQuery(id, code);
        Cursor c = null;
        try {
            c = database.rawQuery(productMeasurementUnitQuery, null);
            return readUnit(c);
        } finally {
            if (c != null)
                c.close();
        }
	}

	@Nullable
	@Override
	public List<OrderLine> findItemsForCustomer(@NonNull Long customerId) {
		String sql = ReportQueries.deliveredUnionQuery(customerId, false);
		return loadContainerItems(sql);
	}

	/**
	 * Single-item container lookup; the union query receives true here and false in findItemByKey.
	 */
	@Nullable
	@Override
	public OrderLine findItemForCustomer(@NonNull Long customerId,
			@NonNull Long productId) {
		String sql = ReportQueries.productUnionQuery(customerId, productId, true);
		return loadContainerItem(sql);
	}

	/**
	 * A null product returns false without querying; otherwise it is true when the query's first
	 * column is above zero.
	 */
	@Override
	public boolean hasItem(Long customerId, Long productId) {
        if (productId == null)
            return false;

        String sql = ReportQueries.coldNonDefinitiveItemIdQuery(customerId, productId);
        Cursor c = null;
        try {
            c = database.rawQuery(sql, null);
            return countFromCursor(c) > 0;
        } finally {
            if (c != null)
                c.close();
        }
	}

	/**
	 * Same as findItemForCustomer except for the false flag passed to productUnionQuery.
	 */
	@Nullable
	@Override
	public OrderLine findItemByKey(@NonNull Long customerId,
			@NonNull Long productId) {
		String sql = ReportQueries.productUnionQuery(customerId, productId, false);
		return loadContainerItem(sql);
	}

	/**
	 * Like findItemsInRoute but limited to the given product ids and always passing false as the
	 * builder's last flag. A null route or a failure gives an empty list.
	 */
	@Override
	public List<OrderLine> findRouteItems(Long routeId, List<Long> productIds) {
		if (routeId != null) {
            String sql = ReportQueries.productsDistributionUnionQuery(routeId, productIds);
			List<ProductSearchCriteria> stockSummaries = new ArrayList<ProductSearchCriteria>();
			Cursor c = null;
			try {
				c = database.rawQuery(sql, null);
				stockSummaries = readProductItems(c);
			} finally {
				if (c != null)
					c.close();
			}

            if (stockSummaries != null) {
                Set<Long> productIDs = new HashSet<Long>();

                for (ProductSearchCriteria pss : stockSummaries) {
                    productIDs.add(pss.getId());
                }

                LongSparseArray<MeasurementUnit> menuMeasurementUnits = loadMenuUnits(productIDs);
                LongSparseArray<MeasurementUnit> maxMeasurementUnits = null;
                LongSparseArray<MeasurementUnit> minMeasurementUnits = null;
                MinMaxUnits minMax = loadMinMaxUnits(productIDs);
                maxMeasurementUnits = minMax.maxUnits;
                minMeasurementUnits = minMax.minUnits;

                try {
                    return StockReportBuilder.buildStockSummaries(stockSummaries,
                            menuMeasurementUnits, maxMeasurementUnits,
                            minMeasurementUnits, checkDistribution(false), false);
                } catch (Exception e) {
                    Log.e("Container VR", e.getMessage());
                    XmlLogger.getLogger().logError(e.getMessage(), null, e);
                }
            }
        }
        return new ArrayList<OrderLine>();
	}

}
