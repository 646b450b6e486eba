package fido.protocol;

/**
 * Parsed by JSON key; the nested request comes from "ccfidoprotocol".
 */
public class PushProtocolMessage {

    @json.JsonKey("appKey")
    private String appKey;
    @json.JsonKey("caller_url_scheme")
    private String callerUrlScheme;
    @json.JsonKey("ccfidoprotocol")
    private AuthRequestInfo fidoProtocol;
    @json.JsonKey("product_type")
    private String productType;

    public final String getAppKey() {
        return appKey;
    }

    /**
     * Returns the "caller_url_scheme" value, whatever the method name suggests.
     */
    public final String getCallerPackage() {
        return callerUrlScheme;
    }

    public final AuthRequestInfo getFidoProtocol() {
        return fidoProtocol;
    }

    public final String getProductType() {
        return productType;
    }

}
