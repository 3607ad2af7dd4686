// Stand-in for MPAndroidChart (com.github.mikephil.charting): the enabled switch shared by the
// chart's parts (description, legend, axes).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
