package com.dratetor.router.model;

/** The game project's own facts. */
public class ProjectInfo {
    public String appTitle = "";
}
