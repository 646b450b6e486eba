/*
 * Base of the request types in this package. The constructor stamps each request with the
 * operation name from the subclass's @RequestType, and with the config key, site code, version and
 * stored uuid. send() finds the response class from the subclass's type argument and writes the
 * object as length-prefixed UTF-8 JSON. It then submits that through a SocketRequest together with
 * the two callbacks.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.CloudConfig;
import com.seltavel.cloud.CredentialStore;
import com.seltavel.cloud.SocketRequest;
import com.seltavel.cloud.annotation.JsonMapper;
import com.seltavel.cloud.annotation.JsonName;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.function.Consumer;

public abstract class ApiRequest<ResultT extends BaseResponse> {
    @JsonName("operate")
    private final String operation;

    @JsonName("api_key")
    private final String apiKey;

    @JsonName("site_code")
    private final String siteCode;

    private final String version;

    @JsonName("uuid")
    private final String uuid;

    public ApiRequest() {
        // getClass() is the concrete subclass, so a subclass lacking @RequestType fails here with
        // NullPointerException.
        RequestType type = getClass().getAnnotation(RequestType.class);
        Objects.requireNonNull(type);
        operation = type.value();

        // Copied into final fields at build time, so a request keeps the values current when it
        // was constructed.
        apiKey = CloudConfig.getInstance().apiKey;
        siteCode = CloudConfig.getInstance().siteCode;
        version = CloudConfig.getInstance().sdkVersion;

        uuid = CredentialStore.getInstance().loadUuid();
    }

    public void send(Consumer<ResultT> onResponse, Consumer<Exception> onError) {
        // Needs the concrete class to extend ApiRequest directly with a plain class argument, such
        // as ApiRequest<BaseResponse>; otherwise a cast below throws.
        Type type = getClass().getGenericSuperclass();

        Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();

        Class<?> resultType = (Class<?>) typeArguments[0];

        SocketRequest<ResultT> requestor = new SocketRequest<ResultT>((Class<ResultT>) resultType);

        JsonMapper jsonMapper = new JsonMapper();
        String json = jsonMapper.toJsonObject(this).toString();

        byte[] data = json.getBytes(StandardCharsets.UTF_8);

        // 4-byte length prefix followed by the UTF-8 JSON body
        requestor.requestBuffer = ByteBuffer.allocate(4 + data.length);
        // The prefix is the UTF-8 byte count, not the character count: JSON {} gives 2, in a
        // 6-byte big-endian buffer.
        requestor.requestBuffer.putInt(data.length);
        requestor.requestBuffer.put(data);
        // Moves position back to 0 so the whole frame is readable.
        requestor.requestBuffer.flip();

        requestor.onResponse = onResponse;
        requestor.onError = onError;
        requestor.submit();
    }
}
