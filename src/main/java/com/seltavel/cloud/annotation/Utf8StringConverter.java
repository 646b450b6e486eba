/*
 * StringConverter that converts text to and from UTF-8 bytes around the Base64 step.
 */
package com.seltavel.cloud.annotation;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Utf8StringConverter extends StringConverter {
    @Override
    public Charset charset() {
        return StandardCharsets.UTF_8;
    }
}
