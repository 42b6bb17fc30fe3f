/*
 * A color option for a selection list. Its id and name define its identity, and it also carries a
 * mutable selected flag that starts false.
 */
package com.talteria.clorisapp.mvp.device.rgb.model;

import com.talteria.clorisapp.data.bean.aux.SelectItemEntity;

public class ColorItem implements SelectItemEntity {

  private int id;

  private String name;

  private boolean selected;

  public ColorItem(int id, String name) {
    this.id = id;
    this.name = name;
    selected = false;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Equality uses only id and name, never selected. Toggling the selection therefore does not
   * change how the item matches in lists or sets.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ColorItem)) {
      return false;
    }
    ColorItem entity = (ColorItem) o;

    if (getId() != entity.getId()) {
      return false;
    }
    return getName() != null ? getName().equals(entity.getName()) : entity.getName() == null;

  }

  @Override
  public int hashCode() {
    int result = getId();
    // Combines the fields with a multiplier of 31. For example, id 2 with a null name gives 31 * 2
    // + 0 = 62.
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    return result;
  }

  public void setSelected(boolean state) {
    selected = state;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }
}
