package com.dratetor.router.model;

/** The signed-in account, as the last successful login gave it; empty when signed out. */
public class AccountInfo {
    public String passport = "";
    public String rzType = "";
}
