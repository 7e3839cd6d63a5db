// Stand-in for the maker's sola net library (com.github.sola.libs.basic.net.dto): the API's answer.
package com.github.sola.libs.basic.net.dto;

public class BaseResponseDTO<T> {
    public int code;
    public String message;
    public T data;
}
