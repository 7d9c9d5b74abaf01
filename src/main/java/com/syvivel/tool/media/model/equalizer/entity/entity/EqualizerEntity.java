/*
 * Holds one equalizer band: a frequency range from minRange to maxRange, a sort position and a
 * rate that starts at 100 and means no change, plus a fresh random UUID string id per instance.
 * getDefaultList builds eight adjacent bands whose bounds double each step from 125 to 16000.
 */
package com.syvivel.tool.media.model.equalizer.entity.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class EqualizerEntity {

    private String id = UUID.randomUUID().toString();

    /**
     * 最小频率
     */
    private int minRange;

    /**
     * 最大频率
     */
    private int maxRange;

    /**
     * 排序
     */
    private int sort;

    /**
     * 起始数值
     */
    private int rate = 100;

    /**
     * Leaves sort at 0, so bands built here sort ahead of every default band.
     */
    public EqualizerEntity(int minRange, int maxRange){
        this.minRange = minRange;
        this.maxRange = maxRange;
    }

    public EqualizerEntity(int minRange, int maxRange, int sort){
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.sort = sort;
    }

    /**
     * Each call returns a new mutable list, and neighbours share a boundary (125 is the max of
     * band 1 and the min of band 2).
     */
    public static List<EqualizerEntity> getDefaultList(){
        List<EqualizerEntity> list = new ArrayList<>();
        list.add(new EqualizerEntity(0, 125, 1));
        list.add(new EqualizerEntity(125, 250, 2));
        list.add(new EqualizerEntity(250, 500, 3));
        list.add(new EqualizerEntity(500, 1000, 4));
        list.add(new EqualizerEntity(1000, 2000, 5));
        list.add(new EqualizerEntity(2000, 4000, 6));
        list.add(new EqualizerEntity(4000, 8000, 7));
        list.add(new EqualizerEntity(8000, 16000, 8));
        return list;
    }



}
