/*
 * Holds a request whose fields take their JSON keys from json.JsonKey. Several getters rename what
 * they return: getKeyHandle returns content, getAppName returns serviceName and getAuthType
 * returns serviceType. appKey and fidoShowTC have no getter and can be seen only through toString.
 */
package fido.protocol;

public class AuthRequestInfo {

    @json.JsonKey("op")
    private String operation;
    @json.JsonKey("content")
    private String content;
    @json.JsonKey("id")
    private String requestId;
    @json.JsonKey("serviceName")
    private String serviceName;
    @json.JsonKey("serviceType")
    private int serviceType;
    @json.JsonKey("bioType")
    private String bioType;
    @json.JsonKey("appKey")
    private String appKey;
    @json.JsonKey("fidoServerUrl")
    private String fidoServerUrl;
    @json.JsonKey("fidoShowTC")
    private String fidoShowTC;

    public final String getAuthRequestId() {
        return requestId;
    }

    /**
     * The content key is exposed only through this getter, as a key handle.
     */
    public final String getKeyHandle() {
        return content;
    }

    public final String getBioType() {
        return bioType;
    }

    public final String getOperation() {
        return operation;
    }

    public final String getAppName() {
        return serviceName;
    }

    /**
     * The int serviceType field, not a string, is exposed here as the auth type.
     */
    public final int getAuthType() {
        return serviceType;
    }

    public final String getFidoServerUrl() {
        return fidoServerUrl;
    }

    /**
     * Prints all nine fields under the label FidoProtocol. Every string is wrapped in single
     * quotes; serviceType is the only value left unquoted.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FidoProtocol{op='");
        builder.append(operation);
        builder.append("', ");
        builder.append("content='");
        builder.append(content);
        builder.append("', ");
        builder.append("id='");
        builder.append(requestId);
        builder.append("', ");
        builder.append("serviceName='");
        builder.append(serviceName);
        builder.append("', ");
        builder.append("serviceType=");
        builder.append(serviceType);
        builder.append(", ");
        builder.append("bioType='");
        builder.append(bioType);
        builder.append("', ");
        builder.append("appKey='");
        builder.append(appKey);
        builder.append("', ");
        builder.append("fidoServerUrl='");
        builder.append(fidoServerUrl);
        builder.append("', ");
        builder.append("fidoShowTC='");
        builder.append(fidoShowTC);
        builder.append("'}");
        return builder.toString();
    }

}
