package com.jalvivel.foundation.ui.page;

/**
 * The SDK's page manager, named by AccountEvent as a type only.
 */
public class PageManager {
}
