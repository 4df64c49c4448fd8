package com.dratetia.support.courier;

/**
 * An activity reachable through Courier.navigate by its group and path, or by its class name.
 */
final class Route {

    private final String group;
    private final String className;
    private final String path;

    /**
     * Fields are fixed here; none is checked, so any of them may be null.
     */
    Route(String group, String className, String path) {
        this.group = group;
        this.className = className;
        this.path = path;
    }

    String getGroup() {
        return group;
    }

    String getClassName() {
        return className;
    }

    String getPath() {
        return path;
    }
}
