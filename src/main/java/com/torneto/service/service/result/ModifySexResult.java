/*
 * Adds no members; behaviour is entirely inherited from ServerMessageResult.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;

public class ModifySexResult extends ServerMessageResult {

}
