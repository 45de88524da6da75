/*
 * Common base for parsers that turn a response body string into a value of type T.
 */
package com.peldevo.book.network.json;

public abstract class XgJsonParser<T> {

    public abstract T jsonToObject(String json);
    
}
