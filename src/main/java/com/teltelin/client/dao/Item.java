/*
 * Lets list entries report which of three row kinds they are.
 */
package com.teltelin.client.dao;

public interface Item
{
   boolean isHeader();
   boolean isMenuItem();
   boolean isMenuItemAlt();
}
