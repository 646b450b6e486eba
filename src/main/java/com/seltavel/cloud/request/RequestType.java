package com.seltavel.cloud.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Client 와 Transfer Server간 송수신할 데이타 클래스에 붙이는 메타데이타. 
 * 데이타의 분류를 구분할 수 있는 형식 정의값을 설정하는 용도이다.<br>
 * 
 * @see ApiRequest
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestType {
    /**
     * 데이타 형식 정의값
     * 
     * @return 데이타 형식 정의값
     * 
     */
    String value();
}
