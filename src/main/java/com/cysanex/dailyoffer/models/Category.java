/*
 * Declares Category as a Node subtype that adds no fields or methods of its own.
 */
package com.cysanex.dailyoffer.models;

public class Category extends Node {

}
