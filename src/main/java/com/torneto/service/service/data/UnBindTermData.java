package com.torneto.service.service.data;

/**
 * Reply data of unbind; nothing in it is read.
 */
public class UnBindTermData {
}
