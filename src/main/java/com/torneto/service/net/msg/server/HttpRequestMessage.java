/*
 * Adds no fields or methods to HttpMessage; request classes extend it.
 */
package com.torneto.service.net.msg.server;

public class HttpRequestMessage extends HttpMessage {
}
