// Stand-in for the library type digrass.purchase.PurchaseRequest: what a coin purchase is paid with, the bank
// card number (asn) and an optional payment reference.
package digrass.purchase;

public class PurchaseRequest {
	public String asn;
	public String reference;
}
