/*
 * Empty abstract base type for model classes, with no shared state or behaviour.
 */
package vn.garritia.sdk.ui.base;

public abstract class BaseModel {
}
