/*
 * Stores and loads vehicle repository deliveries in SQLite. Each delivery row in
 * TBL_DM_VEHICLE_REPOSITORY_DELIVERY owns product rows, each product owns amount rows, and the
 * delivery also owns container rows. create inserts the delivery first and uses its generated id
 * as the foreign key for products and containers; each product's generated id then becomes the key
 * for its amounts. Finders build deliveries with toDelivery, which resolves lookups through the
 * helper DAOs set up in the constructor, then attach products and amounts through loadProducts,
 * and containers through loadContainers in two of them. Lower-layer failures are rethrown as
 * Create, Finder, Update or Remove exceptions that carry a fixed label and the key that was used.
 */
package app.dal.vehicledelivery;

import app.delivery.DeliveryColumns;
import app.delivery.VehicleRepositoryDeliveryDao;

import app.base.DaoBase;
import app.base.SqliteAccessor;

import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.data.ProductRepository;
import app.product.ProductDao;
import app.plant.PlantDao;
import app.provider.TellaTecDao;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.util.SessionManager;
import app.invoice.filter.InvoiceFilter;
import db.schema.MainBrokerDao;
import dao.broker.sql.MainBrokerSqlDao;

import app.model2.Agreement;
import app.model2.Commission;
import app.model2.CustomerGroup;
import app.model2.NamedEntry;
import app.model2.Score;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements VehicleRepositoryDeliveryDao on the inherited database object, which every query,
 * insert, update and delete below goes through.
 */
public class VehicleDeliveryDaoImpl extends DaoBase implements VehicleRepositoryDeliveryDao {

    /**
     * Helper DAOs that turn stored foreign keys into objects; statusDao handles FK_LKP_STATUS
     * lookups in toDelivery, updateVehicle and findById.
     */
    private DataDao statusDao;
    /**
     * Serves product, tracking factor collection and measurement unit lookups, and creates new
     * tracking factor collections in toProductValues.
     */
    private ProductRepository catalogDao;
    private MainBrokerDao     brokerDao;
    private TourDao tourDao;
    /**
     * Used only for the FK_LKP_PLANT lookup in toDelivery.
     */
    private TellaTecDao    plantDao;

    /**
     * Every helper DAO is built on the same accessor, so its lookups read the same database this
     * class writes.
     */
    public VehicleDeliveryDaoImpl(SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
        this.statusDao = new SalesDatabaseDao(sqliteAccessor);
        this.catalogDao = new ProductDao(sqliteAccessor);
        this.brokerDao = new MainBrokerSqlDao(sqliteAccessor);
        this.tourDao = new TourActivityDao(sqliteAccessor);
        this.plantDao = new PlantDao(sqliteAccessor);
    }

    /**
     * Maps an Agreement to delivery columns. getParty() and getAddress() are dereferenced without
     * a check, so both must be set before create is called, or a NullPointerException is thrown
     * before anything is inserted.
     */
    private ContentValues toDeliveryValues(Agreement vhcRepositoryDlvry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("FK_TOUR", vhcRepositoryDlvry.getParty().getId());
        // Stored as milliseconds since the epoch; toDelivery turns it back into a Date with new
        // Date(long), and findByPlantAndDateRange compares against these raw numbers.
        contentValues.put("DELIVERY_DATE", vhcRepositoryDlvry.getStartDate() == null ? null : vhcRepositoryDlvry.getStartDate().getTime());
        contentValues.put("FK_LKP_STATUS", vhcRepositoryDlvry.getAddress().getId());
        // With no plan the key is left out of the insert, and toDelivery later skips the plant
        // lookup when this column reads as NULL.
        if(vhcRepositoryDlvry.getPlan() != null)
            contentValues.put("FK_LKP_PLANT", vhcRepositoryDlvry.getPlan().getId());
        contentValues.put("VEHICLE_ID", vhcRepositoryDlvry.getDescription());
        contentValues.put("VEHICLE_NUMBER", vhcRepositoryDlvry.getTitle());
        contentValues.put("DELIVERY_TYPE", vhcRepositoryDlvry.getQuantity());
        return contentValues;
    }

    /**
     * Maps a product to its row. The tracking factor collection id comes from findProductStock,
     * which is matched on all ten category attributes. When that lookup throws FinderException,
     * the category is saved as a new attachment and the returned id is used instead.
     */
    private ContentValues toProductValues(Long deliveryId, CustomerGroup vhcRepositoryDlvryPrdct) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("FK_VEHICLE_REPOSITORY_DELIVERY", deliveryId);
        contentValues.put("FK_PRODUCT", vhcRepositoryDlvryPrdct.getSalesOffice() == null ? null : vhcRepositoryDlvryPrdct.getSalesOffice().getId());
        if (vhcRepositoryDlvryPrdct.getCategory() != null) {
            try {
                contentValues.put("FK_TRACKING_FACTOR_COLLECTION", this.catalogDao.findProductStock(vhcRepositoryDlvryPrdct.getCategory().getCode(), vhcRepositoryDlvryPrdct.getCategory().getCodeId(),
                       vhcRepositoryDlvryPrdct.getCategory().getBatchNumber(), vhcRepositoryDlvryPrdct.getCategory().getBatchId(), vhcRepositoryDlvryPrdct.getCategory().getLotNumber(), vhcRepositoryDlvryPrdct.getCategory().getLotId(),
                       vhcRepositoryDlvryPrdct.getCategory().getSerialNumber(), vhcRepositoryDlvryPrdct.getCategory().getSerialId(), vhcRepositoryDlvryPrdct.getCategory().getExpiry()
                       ,vhcRepositoryDlvryPrdct.getCategory().getExpiryId()).getId());
            } catch (FinderException e) {
                // no matching tracking factor collection yet: create one
                try {
                    // If creating the attachment also fails, the stack trace is printed and the
                    // row is built without FK_TRACKING_FACTOR_COLLECTION, so the product is still
                    // inserted.
                    contentValues.put("FK_TRACKING_FACTOR_COLLECTION", this.catalogDao.saveAttachment(vhcRepositoryDlvryPrdct.getCategory()));
                } catch (CreateException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Optional broker; toProduct reads it back only when the column is not NULL.
        contentValues.put("FK_MAIN_BROKER", vhcRepositoryDlvryPrdct.getBrokerData() != null ? vhcRepositoryDlvryPrdct.getBrokerData().getId() : null);
        return contentValues;
    }

    /**
     * rate is written to HEALTHY_QUANTITY and ceiling to WASTE_QUANTITY; toAmount reads them back
     * the same way.
     */
    private ContentValues toAmountValues(Long productId, Commission amount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("FK_VHCL_RPSTRY_DLVRY_PRDT", productId);
        contentValues.put("FK_MEUN", amount.getTariff() == null ? null : amount.getTariff().getId());
        contentValues.put("HEALTHY_QUANTITY", amount.getRate());
        contentValues.put("WASTE_QUANTITY", amount.getCeiling());
        return contentValues;
    }

    /**
     * ticketId goes to FK_CONTAINER, ownerId to FK_MEUN and parentId to FK_MAIN_BROKER.
     * loadContainers inner-joins on FK_CONTAINER and FK_MEUN, so a row whose ids match no
     * container or unit is never read back.
     */
    private ContentValues toContainerValues(Long deliveryId, Score container) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("FK_VEHICLE_REPOSITORY_DELIVERY", deliveryId);
        contentValues.put("FK_CONTAINER", container.getTicketId());
        contentValues.put("AMOUNT", container.getScore());
        contentValues.put("TOTAL_QUANTITY", container.getWeight());
        contentValues.put("FK_MEUN", container.getOwnerId());
        contentValues.put("FK_MAIN_BROKER", container.getParentId());
        return contentValues;
    }

    /**
     * Builds a delivery from the cursor's current row, which must contain every column read here,
     * as DELIVERY_PROJECTION and the select list in findByPlantAndDateRange both do. A
     * FinderException from any lookup is rethrown under the delivery label.
     */
    private Agreement toDelivery(Cursor cursor) throws FinderException {
        Agreement vhcRprstryDlvry = new Agreement();
        try {
            vhcRprstryDlvry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            int casTour = cursor.getColumnIndex("FK_TOUR");
            if (!cursor.isNull(casTour)) {
                vhcRprstryDlvry.setParty(this.tourDao.findTourHeader(cursor.getLong(casTour)));
            }
            // CHANGE_DATE and CREATE_DATE are not null-checked, unlike DELIVERY_DATE, FK_TOUR and FK_LKP_PLANT.
            int deliveryDateIndex = cursor.getColumnIndex("DELIVERY_DATE");
            if (!cursor.isNull(deliveryDateIndex)) {
                vhcRprstryDlvry.setStartDate(new Date(cursor.getLong(deliveryDateIndex)));
            }
            vhcRprstryDlvry.setChangeDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
            vhcRprstryDlvry.setCreateDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
            // The status column is read without a NULL check, so the status lookup runs for every
            // row.
            Long fkLkpStatus = cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"));
            vhcRprstryDlvry.setAddress(this.statusDao.findNamedEntry(fkLkpStatus));
            vhcRprstryDlvry.setDescription(cursor.getString(cursor.getColumnIndex("VEHICLE_ID")));
            vhcRprstryDlvry.setTitle(cursor.getString(cursor.getColumnIndex("VEHICLE_NUMBER")));
            vhcRprstryDlvry.setQuantity(cursor.getInt(cursor.getColumnIndex("DELIVERY_TYPE")));
            // A NULL column reads as a null string, so the plant lookup runs only when a plant id
            // is stored.
            if(cursor.getString(cursor.getColumnIndex("FK_LKP_PLANT")) != null) {
                long fkPlant = cursor.getLong(cursor.getColumnIndex("FK_LKP_PLANT"));
                vhcRprstryDlvry.setPlan(this.plantDao.findDocument(fkPlant));
            }
        } catch (FinderException e) {
            throw new FinderException(e, "تحویل انبار خودرو");
        }
        return vhcRprstryDlvry;
    }

    /**
     * Builds a product from the cursor's current row. Its amounts are not read here; loadProducts
     * attaches them after this product cursor is closed.
     */
    private CustomerGroup toProduct(Cursor cursor) throws FinderException {
        CustomerGroup vhcRprstryDlvryPrdct = new CustomerGroup();
        try {
            vhcRprstryDlvryPrdct.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            if (!cursor.isNull(cursor.getColumnIndex("FK_PRODUCT"))) {
                Long fkProduct = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT"));
                // The product is loaded through loadStockLight with the flag false.
                vhcRprstryDlvryPrdct.setSalesOffice(this.catalogDao.loadStockLight(fkProduct, false));
            }
            // The tracking factor collection and broker lookups run only when their ids are not
            // NULL.
            if (!cursor.isNull(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))) {
                Long fkTfc = cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"));
                vhcRprstryDlvryPrdct.setCategory(this.catalogDao.findAttachmentById(fkTfc));
            }
            if (!cursor.isNull(cursor.getColumnIndex("FK_MAIN_BROKER"))) {
                Long fkMB = cursor.getLong(cursor.getColumnIndex("FK_MAIN_BROKER"));
                vhcRprstryDlvryPrdct.setBrokerData(this.brokerDao.findById(fkMB));
            }
        } catch (FinderException e) {
            throw new FinderException(e, "محصولات تحویلی انبار خودرو");
        }
        return vhcRprstryDlvryPrdct;
    }

    /**
     * Builds an amount row; the tariff is resolved only when FK_MEUN is stored. The broker is
     * filled in afterwards by loadProducts.
     */
    private Commission toAmount(Cursor cursor) throws FinderException {
        Commission vhcRprstryDlvryPrdctAmount = new Commission();
        try {
            vhcRprstryDlvryPrdctAmount.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            if (!cursor.isNull(cursor.getColumnIndex("FK_MEUN"))) {
                vhcRprstryDlvryPrdctAmount.setTariff(this.catalogDao.loadProductList(cursor.getLong(cursor.getColumnIndex("FK_MEUN"))));
            }
            vhcRprstryDlvryPrdctAmount.setRate(cursor.getDouble(cursor.getColumnIndex("HEALTHY_QUANTITY")));
            vhcRprstryDlvryPrdctAmount.setCeiling(cursor.getDouble(cursor.getColumnIndex("WASTE_QUANTITY")));
        } catch (FinderException e) {
            throw new FinderException(e, "موجودی محصولات تحویلی انبار خودرو");
        }

        return vhcRprstryDlvryPrdctAmount;
    }

    /**
     * Reads one row of the joined query in loadContainers, using exactly the seven columns it
     * selects. That query has no _id and no FK_MEUN column, so the container id and ownerId stay
     * unset, and the unit is known only by MEUN_NAME.
     */
    private Score toContainer(Cursor cursor) {
        Score container = new Score();
        container.setTicketId(cursor.getLong(cursor.getColumnIndex("FK_CONTAINER")));
        container.setScore(cursor.getDouble(cursor.getColumnIndex("AMOUNT")));
        container.setWeight(cursor.getDouble(cursor.getColumnIndex("TOTAL_QUANTITY")));
        container.setUnitName(cursor.getString(cursor.getColumnIndex("MEUN_NAME")));
        container.setContainerName(cursor.getString(cursor.getColumnIndex("CONTAINER_NAME")));
        container.setContainerCode(cursor.getString(cursor.getColumnIndex("CODE")));
        container.setParentId(cursor.getLong(cursor.getColumnIndex("FK_MAIN_BROKER")));
        return container;
    }

    /**
     * Must run after the delivery row exists. The generated id is written back into the product
     * and then used as the key for its amounts. Either exception is rethrown as a CreateException
     * that carries the product.
     */
    private Long insertProduct(Long deliveryId, CustomerGroup product) throws CreateException {
        try {
            ContentValues productContentValues = toProductValues(deliveryId, product);
            Long productId = database.insertRow("TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT", null, productContentValues);
            product.setId(productId);
            // A null or empty amount list inserts nothing.
            if (product.getMembers() != null && product.getMembers().size() > 0) {
                insertAmounts(productId, product.getMembers());
            }
            return productId;
        } catch (FinderException e) {
            throw new CreateException(e, "محصولات تحویلی انبار خودرو", product);
        } catch (DataBaseException e) {
            throw new CreateException(e, "محصولات تحویلی انبار خودرو", product);
        }
    }

    /**
     * Builds all rows first and inserts them with one insertRows call. Unlike products and
     * amounts, the generated ids are not written back. The only caller, create, passes a non-empty
     * list, which the get(0) in the error path depends on.
     */
    private void insertContainers(Long deliveryId, List<Score> containers) throws CreateException {
        try {
            List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
            for (Score container : containers) {
                contentValuesList.add(toContainerValues(deliveryId, container));
            }
            database.insertRows("TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER", contentValuesList);
        } catch (DataBaseException e) {
            throw new CreateException(e, "محصولات تحویلی انبار خودرو", containers.get(0));
        }
    }

    /**
     * Inserts one row per amount and stores each generated id on its amount. The first failure
     * ends the loop and is rethrown with the amount that failed.
     */
    private void insertAmounts(Long productId, List<Commission> productAmounts) throws CreateException {
        for (Commission productAmount : productAmounts) {
            try {
                ContentValues productAmountContentValues = toAmountValues(productId, productAmount);
                Long productAmountId = database.insertRow("TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT", null, productAmountContentValues);
                productAmount.setId(productAmountId);
            } catch (FinderException e) {
                throw new CreateException(e, "محصولات تحویلی انبار خودرو", productAmount);
            } catch (DataBaseException e) {
                throw new CreateException(e, "محصولات تحویلی انبار خودرو", productAmount);
            }
        }
    }

    /**
     * Insertion order is delivery, then each product with its amounts, then containers, because
     * each child needs its parent's generated id. A CreateException from insertProduct or
     * insertContainers passes through unchanged; only a DataBaseException is wrapped here.
     */
    @Override
    public Long create(Agreement vhclRprstryDlvry) throws CreateException {
        ContentValues deliveryContentValues = toDeliveryValues(vhclRprstryDlvry);
        try {
            Long deliveryId = database.insertRow("TBL_DM_VEHICLE_REPOSITORY_DELIVERY", null, deliveryContentValues);
            vhclRprstryDlvry.setId(deliveryId);
            if (vhclRprstryDlvry.getRates() != null && vhclRprstryDlvry.getRates().size() > 0) {
                for (CustomerGroup product : vhclRprstryDlvry.getRates()) {
                    insertProduct(deliveryId, product);
                }
            }
            // Containers come from getLines and are stored under the new delivery id.
            List<Score >containers = vhclRprstryDlvry.getLines();
            if (containers != null && containers.size() > 0) {
                insertContainers(deliveryId, containers);
            }
            return deliveryId;
        } catch (DataBaseException e) {
            throw new CreateException(e, "تحویل انبار خودرو", vhclRprstryDlvry);
        }
    }

    /**
     * Runs in two phases. It first reads all product rows and closes that cursor, then opens one
     * amount cursor per product, so at most one cursor is open at a time. A null mainBrokerId
     * means no broker filter.
     */
    private void loadProducts(Agreement delivery, Long mainBrokerId) throws FinderException {
        List<CustomerGroup> products = new ArrayList<CustomerGroup>();
        Cursor productProductsCursor = null;
        Cursor productAmountsCursor;
        try {
            // Example: for delivery 7 and broker 3 the filter becomes
            // "FK_VEHICLE_REPOSITORY_DELIVERY = 7 and FK_MAIN_BROKER = 3".
            String where = "FK_VEHICLE_REPOSITORY_DELIVERY" + " = " + delivery.getId();
            if (mainBrokerId != null) {
                where += " and " + "FK_MAIN_BROKER" + " = " + mainBrokerId;
            }
            productProductsCursor = database.query2("TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT", DeliveryColumns.PRODUCT_PROJECTION, where, null);
            while (productProductsCursor.moveToNext()) {
                CustomerGroup product = toProduct(productProductsCursor);
                products.add(product);
            }
        } catch (FinderException e) {
            // The rethrown exception names the delivery id used in the filter.
            throw new FinderException(e, "محصولات تحویلی انبار خودرو", new String[]{"FK_VEHICLE_REPOSITORY_DELIVERY"},new Object[]{delivery.getId()});
        } finally {
            if(productProductsCursor != null) {
                productProductsCursor.close();
            }
        }

        // Each product's amounts are queried by the product id that toProduct set from _id.
        for (CustomerGroup product : products) {
            List<Commission> amounts = new ArrayList<Commission>();
            productAmountsCursor = null;
            try {
                String where = "FK_VHCL_RPSTRY_DLVRY_PRDT" + " = " + product.getId();
                productAmountsCursor = database.query2("TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT", DeliveryColumns.PRODUCT_DETAIL_PROJECTION, where, null);
                while (productAmountsCursor.moveToNext()) {
                    Commission productAmount = toAmount(productAmountsCursor);
                    // An amount takes the product's broker only when that value is non-null.
                    // Otherwise it keeps whatever toAmount set.
                    if(product.getBrokerData() != null)
                    productAmount.setBroker(product.getBrokerData());
                    amounts.add(productAmount);
                }
            } catch (FinderException e) {
                // The rethrown exception names the product whose amounts failed to load.
                throw new FinderException(e, "موجودی محصولات تحویلی انبار خودرو", new String[]{"FK_VHCL_RPSTRY_DLVRY_PRDT"},new Object[]{product.getId()});
            } finally {
                if(productAmountsCursor != null)
                    productAmountsCursor.close();
            }
            // Replaces the product's members with the freshly read list, which is empty when no
            // amount rows exist.
            product.setMembers(amounts);
        }
        // Replaces the delivery's products; the list is empty when nothing matches the filter.
        delivery.setRates(products);
    }

    /**
     * Loads containers with inner joins on the container and measurement unit tables, filtered by
     * delivery and, when brokerId is given, by FK_MAIN_BROKER as in loadProducts. It declares no
     * FinderException because toContainer performs no lookups.
     */
    private void loadContainers(Agreement delivery, Long brokerId) {
        List<Score> containers = new ArrayList<Score>();
        String query = "SELECT " +
                "FK_CONTAINER" +
                " , " +
                "AMOUNT" +
                " , " +
                "TOTAL_QUANTITY" +
                " , " +
                "FK_MAIN_BROKER" +
                " , " +
                "TBL_DM_MEASUREMENT_UNIT" + "." + "NAME" + " AS " + "MEUN_NAME" +
                " , " +
                "TBL_DM_CONTAINER" + "." + "NAME" + " AS " + "CONTAINER_NAME" +
                " , " +
                "TBL_DM_CONTAINER" + "." + "CODE" +
                " FROM " +
                "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER" +
                " INNER JOIN " +
                "TBL_DM_CONTAINER" +
                " ON " +
                "TBL_DM_CONTAINER" + "." + "_id" + " = " + "FK_CONTAINER" +
                " INNER JOIN " +
                "TBL_DM_MEASUREMENT_UNIT" +
                " ON " +
                "TBL_DM_MEASUREMENT_UNIT" + "." + "_id" + " = " + "FK_MEUN" +
                " WHERE " +
                "FK_VEHICLE_REPOSITORY_DELIVERY" + " = " + delivery.getId();
        if(brokerId != null)
            query += " AND " + "FK_MAIN_BROKER" + " = " + brokerId;
        // Each joined row becomes a Score; the result replaces the delivery's lines, even when it
        // is empty.
        Cursor contaierCursor = database.rawQuery2(query, null);
        while (contaierCursor.moveToNext()) {
            Score container = toContainer(contaierCursor);
            containers.add(container);
        }
        contaierCursor.close();
        delivery.setLines(containers);
    }

    /**
     * Changes only FK_LKP_STATUS of the delivery whose _id equals id. The new status is the entry
     * that statusDao finds for the two codes. A DataBaseException is rethrown with that id.
     */
    @Override
    public void updateVehicle(Long id,String dbId,String logicalDbName) throws UpdateException {
        try {
            NamedEntry status = this.statusDao.findNamedEntryByCodes(dbId, logicalDbName);
            ContentValues statusContentValues = new ContentValues();
            statusContentValues.put("FK_LKP_STATUS", status.getId());
            String where = "_id" + " = " + id;
            database.updateRows("TBL_DM_VEHICLE_REPOSITORY_DELIVERY", statusContentValues, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "تحویل انبار خودرو", new String[] {"_id"}, new Object[] {id});
        }
    }

    /**
     * The first argument is compared with the delivery's own _id, and only the first matching row
     * is used. Products and containers are loaded after the cursor is closed, both filtered by
     * mainBrokerID. Returns null when no row matches, without loading anything.
     */
    @Override
    public Agreement findByTourAndVehicle(Long tourId ,Long mainBrokerID) throws FinderException {
        Agreement delivery = null;
        Cursor cursor = null;
        try {
            String where = "_id" + " = " + tourId ;
            cursor = database.query2("TBL_DM_VEHICLE_REPOSITORY_DELIVERY", DeliveryColumns.DELIVERY_PROJECTION, where, null);
            if (cursor.moveToNext()) {
                delivery = toDelivery(cursor);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "تحویل انبار خودرو", new String[]{"_id"},
                    new Object[]{tourId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(delivery != null) {
            loadProducts(delivery, mainBrokerID);
            loadContainers(delivery, mainBrokerID);
        }
        return delivery;
    }

    // latest delivery of the tour whose status is not the sending one
    @Override
    public Agreement findById(Long tourId) throws FinderException {
        // Finds the "1" entry of SENDING_VEHICLE_REPOSITORY_DELIVERY_TYPE, excludes rows with that
        // status, and keeps the highest _id. Example: if tour 5 has deliveries 10 (sending
        // status), 11 and 12, delivery 12 is returned; if only 10 exists, the result is null.
        Agreement delivery = null;
        Cursor cursor = null;
        try {
            NamedEntry sendingVhclRprstryDlvryStatus = this.statusDao.findNamedEntryByCodes("SENDING_VEHICLE_REPOSITORY_DELIVERY_TYPE", "1");
            String where = "FK_TOUR" + " = " + tourId + " and "
                +"FK_LKP_STATUS"
                +" <> "
                +sendingVhclRprstryDlvryStatus.getId();
            // A distinct query ordered by _id descending with a limit of one.
            cursor = database.queryDistinct(true, "TBL_DM_VEHICLE_REPOSITORY_DELIVERY", DeliveryColumns.DELIVERY_PROJECTION, where, null, null, null,
                BaseColumns._ID + " DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                delivery = toDelivery(cursor);
                // Products and containers are loaded with no broker filter. Because this runs
                // inside the try, their FinderExceptions are rethrown here with the tour id as the
                // key.
                if (delivery != null) {
                    loadProducts(delivery, null);
                    loadContainers(delivery, null);
                }
            }
        } catch (FinderException e) {
            throw new FinderException(e, "تحویل انبار خودرو", new String[]{"FK_TOUR"},
                    new Object[]{tourId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return delivery;
    }

    /**
     * Restricts the results to tours whose FK_USRSLOF_RESPONSIBLE is the current user's sales
     * office, taken from SessionManager. The select list mirrors the columns toDelivery reads.
     * Products are attached afterwards; containers are not loaded.
     */
    @Override
    public List<Agreement> findByPlantAndDateRange(InvoiceFilter filter,Date start,Date end) throws FinderException {
        Cursor cursor = null;
        List<Agreement> oldOrderDeliveries = new ArrayList<Agreement>();
        Long userSalesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" select vrd.").append(BaseColumns._ID).append(" ")
                .append(",").append("vrd").append(".").append("FK_TOUR")
                .append(",").append("vrd").append(".").append("DELIVERY_DATE")
                .append(",").append("vrd").append(".").append("FK_LKP_STATUS")
                .append(",").append("vrd").append(".").append("FK_LKP_PLANT")
                .append(",").append("vrd").append(".").append("VEHICLE_NUMBER")
                .append(",").append("vrd").append(".").append("VEHICLE_ID")
                .append(",").append("vrd").append(".").append("DELIVERY_TYPE")
                .append(",").append("vrd").append(".").append("CHANGE_DATE")
                .append(",").append("vrd").append(".").append("CREATE_DATE")
                .append(" from ").append("TBL_DM_VEHICLE_REPOSITORY_DELIVERY").append(" vrd ")
                .append(" join ").append("TBL_DM_TOUR").append(" tour").append(" on (")
                .append("vrd").append(".").append("FK_TOUR").append(" = ")
                .append("tour").append(".").append(BaseColumns._ID).append(") ")
                .append(" where ")
                .append("tour").append(".").append("FK_USRSLOF_RESPONSIBLE").append(" = ").append(userSalesOfficeId);
            // Only mode 3 narrows the query further, and it uses the filter customer's id as the
            // FK_TOUR value; other modes add no condition.
            if(filter.getMode() == 3){
                sb.append(" and ")
                    .append("FK_TOUR").append(" = ")
                    .append(filter.getCustomer().getId());
            }
            // Both bounds are exclusive. Example: with start 1000 and end 2000, only DELIVERY_DATE
            // values from 1001 to 1999 match. Rows with a NULL date never match, because SQL
            // comparisons with NULL are not true.
            sb
                .append(" and ").append("DELIVERY_DATE").append(" > ").append(start.getTime())
                .append(" and ").append("DELIVERY_DATE").append(" < ").append(end.getTime());
            cursor = database.rawQuery2(sb.toString(),null);

            while (cursor.moveToNext()) {
                Agreement delivery = toDelivery(cursor);
                oldOrderDeliveries.add(delivery);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "تحویل انبار خودرو");
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Products are loaded after the cursor is closed, so their lookup failures surface here
        // without the date-range label.
        for (Agreement delivery : oldOrderDeliveries) {
            loadProducts(delivery, null);
        }
        return oldOrderDeliveries;
    }

    /**
     * Returns true when at least one container row refers to this delivery. It checks the
     * container table, not the delivery table itself.
     */
    @Override
    public boolean exists(Agreement delivery) {
        String id = "SELECT " + BaseColumns._ID + " FROM "
                + "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER" + " WHERE "
                + "FK_VEHICLE_REPOSITORY_DELIVERY" + " = " + delivery.getId();
        Cursor cursor = database.rawQuery2(id, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Returns every delivery of the tour in query order with products attached but no containers;
     * the list is empty when none exist.
     */
    @Override
    public List<Agreement> findByTour(Long tourId) throws FinderException {
        List<Agreement> deliveries = new ArrayList<Agreement>();
        Cursor deliveriesCursor = null;
        try {
            String where = "FK_TOUR" + " = " + tourId;
            deliveriesCursor = database.query2("TBL_DM_VEHICLE_REPOSITORY_DELIVERY", DeliveryColumns.DELIVERY_PROJECTION, where, null);
            while (deliveriesCursor.moveToNext()) {
                Agreement delivery = toDelivery(deliveriesCursor);
                deliveries.add(delivery);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "تحویل انبار خودرو", new String[]{"FK_TOUR"}, new Object[]{tourId});
        } finally {
            if (deliveriesCursor != null) {
                deliveriesCursor.close();
            }
        }
        for (Agreement delivery : deliveries) {
            loadProducts(delivery, null);
        }
        return deliveries;
    }

    /**
     * Issues a delete only for the delivery row with this _id; this method sends no delete for its
     * product, amount or container rows.
     */
    @Override
    public void remove(Long id) throws RemoveException {
        String where = BaseColumns._ID +" = "+id;
        try {
            database.deleteRows("TBL_DM_VEHICLE_REPOSITORY_DELIVERY", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e,"تحویل انبار خودرو",new String[]{BaseColumns._ID},new Object[]{id});
        }
    }

}
