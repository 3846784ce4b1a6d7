/*
 * Declares an empty class with no fields or methods.
 */
package com.bravavel.financialmanagement.ui;

public class MyNavigateBar {}
