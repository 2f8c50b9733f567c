package com.dratetor.router.model;

/** The player's real-name certification. */
public enum AuthStatus {
    ADULT,
    NONAGE
}
