/*
 * Names a group and holds its tool type codes, both set only in the constructor. The list is
 * stored and returned as the same object, so any holder's edits to it show through.
 */
package www.imxiaoyu.com.musiceditor.module.index.entity;

import java.util.List;

/**
 * 一组工具：组名和组内工具的类型码（ToolTypeEnum）
 */
public class ToolGroupEntity {
    //组名
    private String name;
    //工具类型码
    private List<Integer> menuList;

    public ToolGroupEntity(String name, List<Integer> menuList) {
        this.name = name;
        this.menuList = menuList;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getMenuList() {
        return menuList;
    }
}
