package app.model2;

/** An item of a customer's address, as DocumentService2.listAddressItems lists them. */
public class AddressItem implements java.io.Serializable {
}
