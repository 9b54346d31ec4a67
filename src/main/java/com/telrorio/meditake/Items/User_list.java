/*
 * Declares an empty public class with no fields or methods.
 */
package com.telrorio.meditake.Items;

public class User_list {
}
