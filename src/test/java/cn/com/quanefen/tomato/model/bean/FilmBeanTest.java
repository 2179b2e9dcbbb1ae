/*
 * Checks three bean conversions, with Robolectric supplying the Application. The first test covers
 * toFilmElementBean, which parses filmElementJson into element beans and also fills
 * film.endElementBean. The second covers FilmElementBean.sortByTakeTime, which orders elements by
 * numeric take time. The third covers FilmTemplateBean.beanToValues, which builds a template's
 * ContentValues row. Each test builds its beans by hand, so no database or server is involved.
 */
package cn.com.quanefen.tomato.model.bean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The film's element JSON read back into elements, the elements' order by take time, a template's stored row. */
@RunWith(RobolectricTestRunner.class)
public class FilmBeanTest {

	@Test
	public void eachElementAndEndEntryIsReadBack() {
		FilmBean film = new FilmBean();
		film.userId = "u1";
		// a title with a space, a photo whose row was never downloaded, with an empty desc
		film.filmElementJson = "{\"tver\":\"3.0\",\"leaderElements\":[],\"elements\":["
				+ "{\"type\":\"text\",\"eid\":\"t1\",\"desc\":[{\"txt\":\"生日 快乐\"}]},"
				+ "{\"type\":\"photo\",\"eid\":\"p1\",\"desc\": \"\"}],"
				+ "\"endElements\":{\"userLogoInfo\":[{\"type\":\"1\"},{\"type\":\"2\"}],"
				+ "\"filmCoverInfo\":[{\"elementEditId\":\"c1\"},{\"elementEditId\":\"c2\"}],"
				+ "\"endFilmNameInfo\":[{\"txt\":\"甲\"},{\"txt\":\"乙\"}]}}";
		// Besides returning the "elements" array as beans, the call fills film.endElementBean from
		// "endElements", which the asserts further down read.
		ArrayList<FilmElementBean> elements = film.toFilmElementBean(RuntimeEnvironment.getApplication());
		assertEquals(2, elements.size());
		assertEquals("生日 快乐", elements.get(0).desc1.get(0).txt);
		// Reading the JSON leaves the stored string as it was.
		assertTrue(film.filmElementJson.contains("生日 快乐"));
		assertEquals("p1", elements.get(1).filmElementId);
		// An element whose desc is an empty string rather than an array still becomes a bean and
		// keeps its eid and type.
		assertEquals("photo", elements.get(1).mediaType);
		// two entries of each end kind stay two
		assertEquals("1", film.endElementBean.userLogoInfo.get(0).type);
		assertEquals("2", film.endElementBean.userLogoInfo.get(1).type);
		assertEquals("c1", film.endElementBean.filmCoverInfo.get(0).elementEditId);
		assertEquals("c2", film.endElementBean.filmCoverInfo.get(1).elementEditId);
		assertEquals("甲", film.endElementBean.endFilmNameInfo.get(0).txt);
		assertEquals("乙", film.endElementBean.endFilmNameInfo.get(1).txt);
	}

	@Test
	public void sortByTakeTimeKeepsEqualTimesInOrderAndMissingOnesLast() {
		List<FilmElementBean> list = new ArrayList<FilmElementBean>();
		for (String time : new String[]{"2", null, "1", "1", "x", "0.5"}) {
			FilmElementBean e = new FilmElementBean();
			// Ids of the form index:time make the resulting order readable in the assert.
			e.filmElementId = list.size() + ":" + time;
			e.mediaTakeTime = time;
			list.add(e);
		}
		List<String> ids = new ArrayList<String>();
		for (FilmElementBean e : FilmElementBean.sortByTakeTime(list))
			ids.add(e.filmElementId);
		// Worked order: numeric times go ascending, so 0.5, 1, 1, 2. The two "1"s keep their input
		// order, index 2 before index 3. The null time and the unparsable "x" come after every
		// number, again in input order, index 1 before index 4.
		assertEquals(Arrays.asList("5:0.5", "2:1", "3:1", "0:2", "1:null", "4:x"), ids);
	}

	@Test
	public void aTemplateRowKeepsItsOwnMusic() {
		FilmTemplateBean template = new FilmTemplateBean();
		template.filmTemplateId = "T9";
		template.filmMusicId = "M9";
		// The bean's own filmMusicId is put under the column key "filmMusicId".
		assertEquals("M9", template.beanToValues().getAsString("filmMusicId"));
	}
}
