package cn.com.quanefen.tomato.model.bean;

import java.util.List;

/**
 * Parsed form of a filmMusicJson column: {"filmMusicIds":[...]}.
 */
public class FilmMusicIdsBean {

    public List<String> filmMusicIds;
}
