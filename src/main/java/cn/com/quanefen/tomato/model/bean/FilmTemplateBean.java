/*
 * Describes one film template row: cursorToBean and beanToValues map the same fifteen columns, and
 * compareTo orders templates by orderBy. The template's music is held as two JSON strings of ids,
 * which getFilmMusic and getMusicList parse with IssJsonToBean and resolve through DBUtil lookups.
 * getMusicList turns them into a sectioned list: a best-music section from filmMusicJson, then one
 * section per music class from filmTemplateMusicClassJson.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class FilmTemplateBean extends BaseBean<FilmTemplateBean> implements Comparable<FilmTemplateBean> {

    private static final long serialVersionUID = 1L;

    public String filmTemplateId;
    public String filmTemplateTypeId;
    public String filmTemplateName;
    public String filmTemplateDesc;
    public String filmTemplateElementJson;
    
    public String filmTemplateVersion;
    
    public int isDownload;
    
    public String filmMusicId;
    
    public int orderBy;
    
    public int isDeleted;
    
    public String filmMusicJson;
    public String filmTemplateMusicClassJson;
    
    public String filmTemplateUse;
    
    public String filmTemplateScore;
    public String filmTemplateFlag;
    
    
    /**
     * isSelected and serverUpdateId are not among the mapped columns, so cursorToBean and
     * beanToValues neither store nor restore them.
     */
    public boolean isSelected;
    public int serverUpdateId;
    

    /**
     * Looks up each column by name, so the cursor must carry all fifteen; isDownload, orderBy and
     * isDeleted are read as ints.
     */
    @Override
    public FilmTemplateBean cursorToBean(Cursor cursor) {
        filmTemplateId = cursor.getString(cursor.getColumnIndex("filmTemplateId"));
        filmTemplateTypeId = cursor.getString(cursor.getColumnIndex("filmTemplateTypeId"));
        filmTemplateName = cursor.getString(cursor.getColumnIndex("filmTemplateName"));
        filmTemplateDesc = cursor.getString(cursor.getColumnIndex("filmTemplateDesc"));
        filmTemplateElementJson = cursor.getString(cursor.getColumnIndex("filmTemplateElementJson"));
        
        filmTemplateVersion = cursor.getString(cursor.getColumnIndex("filmTemplateVersion"));
        
        isDownload = cursor.getInt(cursor.getColumnIndex("isDownload"));
        
        filmMusicId = cursor.getString(cursor.getColumnIndex("filmMusicId"));
        
        orderBy = cursor.getInt(cursor.getColumnIndex("orderBy"));
        
        isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"));
        
        filmMusicJson = cursor.getString(cursor.getColumnIndex("filmMusicJson"));
        filmTemplateMusicClassJson = cursor.getString(cursor.getColumnIndex("filmTemplateMusicClassJson"));
        
        filmTemplateUse = cursor.getString(cursor.getColumnIndex("filmTemplateUse"));
        
        
        filmTemplateScore = cursor.getString(cursor.getColumnIndex("filmTemplateScore"));
        filmTemplateFlag = cursor.getString(cursor.getColumnIndex("filmTemplateFlag"));

        return this;
    }

    /**
     * Puts the same fifteen keys that cursorToBean reads, so a row written from here reads back
     * into the same fields.
     */
    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("filmTemplateId", filmTemplateId);
        values.put("filmTemplateTypeId", filmTemplateTypeId);
        values.put("filmTemplateName", filmTemplateName);
        values.put("filmTemplateDesc", filmTemplateDesc);
        values.put("filmTemplateElementJson", filmTemplateElementJson);
        
        values.put("filmTemplateVersion", filmTemplateVersion);
        
        values.put("isDownload", isDownload);
        
        values.put("filmMusicId", filmMusicId);
        
        values.put("orderBy", orderBy);

        values.put("isDeleted", isDeleted);
        
        values.put("filmMusicJson", filmMusicJson);
        values.put("filmTemplateMusicClassJson", filmTemplateMusicClassJson);
        
        values.put("filmTemplateUse", filmTemplateUse);
        
        values.put("filmTemplateScore", filmTemplateScore);
        values.put("filmTemplateFlag", filmTemplateFlag);
        return values;
    }
    

    @Override
    public FilmTemplateBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }

    /**
     * Ascending by orderBy: 3 against 5 gives -1, and equal values give 0. A null another raises
     * NullPointerException, which the catch turns into 1, placing this after it.
     */
    @Override
    public int compareTo(FilmTemplateBean another) {
        try {
            return this.orderBy > another.orderBy ? 1 : this.orderBy < another.orderBy ? -1 : 0;
        } catch (Exception e) {
            return 1;
        }
    }
    
    /**
     * Parses filmMusicJson and looks up only the first id. Returns null when parsing yields null
     * or the id list is missing or empty; otherwise it returns whatever
     * DBUtil.getFilmMusicByMusicId gives for that id.
     */
    public FilmMusicBean getFilmMusic(Context mContext) {
        IssJsonToBean<FilmMusicIdsBean> parser=new IssJsonToBean<FilmMusicIdsBean>();
        FilmMusicIdsBean temp=parser.parseToBean(filmMusicJson, FilmMusicIdsBean.class);
        if (temp!=null&&temp.filmMusicIds!=null&&temp.filmMusicIds.size()>0) {
            return  DBUtil.getFilmMusicByMusicId(mContext, temp.filmMusicIds.get(0));
        }
        return null;
    }
    
    /**
     * Appends to three caller-owned lists instead of returning. mFilmMusicBeans gets the music
     * beans, sectionIndices gets each section's starting position in mFilmMusicBeans, and
     * sectionLetters gets the matching title. The first section is recorded as starting at 0, so
     * mFilmMusicBeans is expected to start empty. Example: two resolved best-music ids plus one
     * class with three resolved ids give sectionIndices [0, 2] and item indexes 0, 0, 1, 1, 1.
     */
    public void getMusicList(Context mContext,ArrayList<FilmMusicBean> mFilmMusicBeans,ArrayList<Integer> sectionIndices,ArrayList<String> sectionLetters){
        
        IssJsonToBean<FilmMusicIdsBean> parser=new IssJsonToBean<FilmMusicIdsBean>();
        FilmMusicIdsBean temp=parser.parseToBean(filmMusicJson, FilmMusicIdsBean.class);
        if (temp!=null&&temp.filmMusicIds!=null) {
            // The best-music header is added whenever the id list exists, even if no id resolves;
            // in that case the next section also starts at 0.
            sectionIndices.add(0);
            sectionLetters.add(mContext.getString(R.string.best_music));
            for (int i = 0; i < temp.filmMusicIds.size(); i++) {
                FilmMusicBean bean=DBUtil.getFilmMusicByMusicId(mContext, temp.filmMusicIds.get(i));
                
                // Ids with no matching row are skipped, so a section can hold fewer items than
                // ids; index 0 marks the best-music section.
                if (bean!=null) {
                    bean.section=mContext.getString(R.string.best_music);
                    bean.index=0;
                    mFilmMusicBeans.add(bean);
                }
                
            }
            
            // Marks the last item so far as the end of this section. An empty list makes get(-1)
            // throw, and the catch ignores it.
            try {
                mFilmMusicBeans.get(mFilmMusicBeans.size()-1).isLast=true;
            } catch (Exception e) {
            }
        }
        
        IssJsonToBean<FilmTemplateMusicIdsBean> parserMusic=new IssJsonToBean<FilmTemplateMusicIdsBean>();
        FilmTemplateMusicIdsBean musicTemp=parserMusic.parseToBean(filmTemplateMusicClassJson, FilmTemplateMusicIdsBean.class);
        if (musicTemp!=null&&musicTemp.filmTemplateMusicClassIds!=null) {
            // For each class id, the class row's own filmMusicJson supplies that class's music
            // ids. A class with no row, or with no id list, adds no section.
            for (int i = 0; i < musicTemp.filmTemplateMusicClassIds.size(); i++) {
              FilmTemplateMusicClassBean musicClassBean=  DBUtil.getFilmTemplateMusicClassByClassId(mContext, musicTemp.filmTemplateMusicClassIds.get(i));
              
              if (musicClassBean!=null) {
                  IssJsonToBean<FilmMusicIdsBean> parserMusicClass=new IssJsonToBean<FilmMusicIdsBean>();
                  FilmMusicIdsBean musicClassTemp=parserMusicClass.parseToBean(musicClassBean.filmMusicJson, FilmMusicIdsBean.class);
                  if (musicClassTemp!=null&&musicClassTemp.filmMusicIds!=null) {
                      // The section starts at the current size, just after everything added so
                      // far.
                      sectionIndices.add(mFilmMusicBeans.size());
                      sectionLetters.add(musicClassBean.filmTemplateMusicClassName);
                      for (int j = 0; j < musicClassTemp.filmMusicIds.size(); j++) {
                          FilmMusicBean bean=DBUtil.getFilmMusicByMusicId(mContext, musicClassTemp.filmMusicIds.get(j));
                          if (bean!=null) {
                              bean.section=musicClassBean.filmTemplateMusicClassName;
                              // index is i+1, so the class at position 0 gets 1 and 0 stays
                              // reserved for best music. Skipped classes still use up their
                              // position, so indexes can have gaps.
                              bean.index=i+1;
                              mFilmMusicBeans.add(bean);
                          }
                      }
                      // If this class resolved no music, this re-marks the previous section's last
                      // item, which already has isLast set.
                      try {
                          mFilmMusicBeans.get(mFilmMusicBeans.size()-1).isLast=true;
                      } catch (Exception e) {
                      }
                  }
              }
            }
        }
    }
}
