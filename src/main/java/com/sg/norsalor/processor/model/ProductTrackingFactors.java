/*
 * Converts a product delivery record to and from a product id and a list of
 * TrackingFactorCollection objects, one per document record. fromData reads the product id and
 * rebuilds the list, and toData builds a fresh Delivery from the same two fields. Each list
 * element converts itself with its own fromData or toData.
 */
package com.sg.norsalor.processor.model;

import app.model2.Delivery;
import app.model2.Product2;
import app.model2.DocumentRecord;

import java.util.ArrayList;
import java.util.List;

public class ProductTrackingFactors implements
		ModelConvertor<Delivery> {

	private Long productId;

	private List<TrackingFactorCollection> trackingFactorCollection;

	
	/**
	 * @return the productId
	 */
	public Long getProductId() {
		return this.productId;
	}

	
	/**
	 * @return the trackingFactorCollection
	 */
	public List<TrackingFactorCollection> getTrackingFactorCollection() {
		return this.trackingFactorCollection;
	}

	
	/**
	 * @param productId
	 *            the productId to set
	 */
	public void setProductId(final Long productId) {
		this.productId = productId;
	}

	
	/**
	 * @param trackingFactorCollection
	 *            the trackingFactorCollection to set
	 */
	public void setTrackingFactorCollection(final List<TrackingFactorCollection> trackingFactorCollection) {
		this.trackingFactorCollection = trackingFactorCollection;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sg.norsalor.processor.model.ModelConvertor#fromData(java.lang.Object)
	 */
	@Override
	public void fromData(final Delivery data) {
		
		// The id is read from the product's amount field, and toData writes it back to that same
		// field.
		this.productId = data.getProduct().getAmount();
		
		// When the data has no records, the list set earlier by a setter or a prior call is kept,
		// not cleared.
		if (data.getRecords() != null) {
			final List<TrackingFactorCollection> trackingFactorCollections = new ArrayList<>();
			// Records map one to one in their order, so an empty record list yields an empty list.
			for (final DocumentRecord productDetail : data.getRecords()) {
				final TrackingFactorCollection trackingFactorCollection = new TrackingFactorCollection();
				trackingFactorCollection.fromData(productDetail);
				trackingFactorCollections.add(trackingFactorCollection);
			}
			this.trackingFactorCollection = trackingFactorCollections;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sg.norsalor.processor.model.ModelConvertor#toData()
	 */
	@Override
	public Delivery toData() {
		final Delivery deliveryData = new Delivery();
		final Product2 product = new Product2();
		product.setAmount(this.productId);
		deliveryData.setProduct(product);
		
		// A null list leaves the records unset, while an empty list is sent as an empty list.
		if (this.trackingFactorCollection != null) {
			final List<DocumentRecord> productDetails = new ArrayList<>();
			for (final TrackingFactorCollection trackingFactorCollectionEach : this
					.trackingFactorCollection) {
				productDetails.add(trackingFactorCollectionEach.toData());
			}
			deliveryData.setRecords(productDetails);
		}
		
		return deliveryData;
	}

}
