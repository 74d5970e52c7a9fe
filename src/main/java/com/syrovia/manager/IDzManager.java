package com.syrovia.manager;

/**
 * IDzManager.java
 * Manager接口
 */
public interface IDzManager {
}
