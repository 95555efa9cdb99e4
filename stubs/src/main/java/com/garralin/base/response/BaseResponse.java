package com.garralin.base.response;

import org.springframework.http.ResponseEntity;

/**
 * Stand-in for the maker's base library (not served by any registry): the plain success body that
 * the controllers answer with.
 */
public class BaseResponse {
    private int code = 200;
    private String message = "success";

    public static ResponseEntity<BaseResponse> ok() {
        return ResponseEntity.ok(new BaseResponse());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
