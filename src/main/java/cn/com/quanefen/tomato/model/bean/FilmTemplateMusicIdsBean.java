package cn.com.quanefen.tomato.model.bean;

import java.util.List;

/**
 * Parsed form of filmTemplate.filmTemplateMusicClassJson: {"filmTemplateMusicClassIds":[...]}.
 */
public class FilmTemplateMusicIdsBean {

    public List<String> filmTemplateMusicClassIds;
}
