package com.dratetor.router.component;

/**
 * A component that takes the game's function calls beyond the base lifecycle.
 */
public class ExtendServiceComponent extends ServiceComponent {
}
