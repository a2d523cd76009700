package com.zalriro.service;

/**
 * ApplicationService.java
 */
public class ApplicationService {
}
