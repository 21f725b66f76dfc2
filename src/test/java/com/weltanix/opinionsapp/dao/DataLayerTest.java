package com.weltanix.opinionsapp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltanix.opinionsapp.model.Botton;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.Notification;
import com.weltanix.opinionsapp.model.Ranking;
import com.weltanix.opinionsapp.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The DAOs' round trips through DBHelper's real schema, and AppPreference's flags. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Test JSON is written with single quotes. Every ' becomes ", so no value here may contain an
     * apostrophe.
     */
    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    @Test
    public void userStoredAtLoginIsFoundAgainAndRemovedAtLogout() {
        UserDAO dao = new UserDAO(context);
        // Expects an empty user table before the first insert.
        assertNull(dao.findUser());
        dao.insert(json("{'id':'p1','firstname':'Ana','lastname':'Lima','email':'ana@x.example','password':'secret','idUserNet':7}", User.class));
        // Same id "p1" again: findUser must then give the later first name "Ana Maria".
        dao.insert(json("{'id':'p1','firstname':'Ana Maria','lastname':'Lima','email':'ana@x.example','password':'secret','idUserNet':7}", User.class));

        User user = dao.findUser();
        assertEquals("p1", user.getId());
        assertEquals("Ana Maria", user.getFirstName());
        // The password is read back exactly as it was inserted.
        assertEquals("secret", user.getPassword());
        assertEquals(Long.valueOf(7), user.getIdUserNet());

        dao.remove();
        assertNull(dao.findUser());
    }

    @Test
    public void upgradeRebuildsCachedTablesAndKeepsTheUser() {
        new UserDAO(context).insert(json("{'id':'p2','email':'b@x.example'}", User.class));
        new NotificationDAO(context).insert(json("{'id':1,'description':'n','date':'2026-01-01 10:00:00','type':1}", Notification.class));

        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // onUpgrade is called directly from 36 to 37. The cached notification must go, while the
        // stored user stays.
        helper.onUpgrade(db, 36, 37);
        db.close();

        assertEquals("p2", new UserDAO(context).findUser().getId());
        // An empty table gives null from findAll, not an empty list.
        assertNull(new NotificationDAO(context).findAll());
    }

    @Test
    public void feedsAreStoredWithTheirResourceRatingAndAuthor() {
        FeedDAO dao = new FeedDAO(context);
        List<Feed> feeds = new Gson().fromJson(("[{'id':'f1','text':'hello','type':'DIALOG','totalComments':2,"
                + "'resources':{'data':[{'id':5,'type':'IMAGE','url':'http://static.opinions.example/','path':'a.jpg'}]},"
                + "'ratingMetrics':{'totalLiked':3,'totalLoved':1},'author':{'id':'p9','firstName':'Bia'}},"
                + "{'id':'f2','text':'second','type':'POLL'}]").replace('\'', '"'), new TypeToken<List<Feed>>() {}.getType());
        dao.insert(feeds);

        List<Feed> found = dao.find();
        assertEquals(2, found.size());
        // find() has no fixed order, so "f1" is picked by its id.
        Feed first = found.get(0).getId().equals("f1") ? found.get(0) : found.get(1);
        assertEquals("hello", first.getText());
        assertEquals("a.jpg", first.getResources().getData().get(0).getPath());
        assertEquals(Long.valueOf(3), first.getRatingMetrics().getTotalLiked());
        assertEquals("p9", first.getAuthor().getId());

        dao.removeById("f1");
        assertEquals("f2", dao.find().get(0).getId());
        assertEquals(1, dao.find().size());
    }

    @Test
    public void communitiesAreUpsertedAndOnlyFollowedChannelsAreMine() {
        CommunityDAO dao = new CommunityDAO(context);
        dao.insert(Arrays.asList(
                json("{'id':1,'name':'News','type':'CHANNEL','followebByContextUser':true}", Community.class),
                json("{'id':2,'name':'Sport','type':'CHANNEL','followebByContextUser':false}", Community.class),
                json("{'id':3,'name':'Club','type':'COMMUNITY','followebByContextUser':true}", Community.class)));
        // Re-inserting id 2 as followed updates that row. That leaves 3 communities and 2 followed
        // channels (1 and 2). Club is followed but is a COMMUNITY, so it is not counted.
        dao.insert(Arrays.asList(json("{'id':2,'name':'Sport','type':'CHANNEL','followebByContextUser':true}", Community.class)));

        assertEquals(3, dao.findAll().size());
        assertEquals(2, dao.findMyChannels().size());
        assertEquals("Club", dao.findById(3).getName());
    }

    @Test
    public void notificationsComeNewestFirst() {
        NotificationDAO dao = new NotificationDAO(context);
        dao.insert(Arrays.asList(
                json("{'id':1,'description':'old','date':'2026-01-01 10:00:00','type':1}", Notification.class),
                json("{'id':2,'description':'new','date':'2026-03-01 10:00:00','type':2}", Notification.class)));

        List<Notification> all = dao.findAll();
        // "old" was inserted first, yet the later date comes first.
        assertEquals("new", all.get(0).getDescription());
        assertEquals("old", all.get(1).getDescription());

        // Only the type 2 entry ("new") is removed.
        dao.removeByType(2);
        assertEquals(1, dao.findAll().size());
    }

    @Test
    public void rankingsOfEachPeriodAreKeptApart() {
        RankingDAO dao = new RankingDAO(context);
        // The flag picks the period. Two rows go under true and one under false.
        dao.insert(Arrays.asList(json("{'position':1,'name':'Ana'}", Ranking.class),
                json("{'position':2,'name':'Bia'}", Ranking.class)), true);
        dao.insert(Arrays.asList(json("{'position':1,'name':'Caio'}", Ranking.class)), false);

        assertEquals(2, dao.findByFilter(true).size());
        assertEquals("Caio", dao.findByFilter(false).get(0).getName());

        dao.remove(true);
        // Removing the true period leaves the false one intact. An empty period gives null.
        assertNull(dao.findByFilter(true));
        assertTrue(dao.findByFilter(false).size() == 1);
    }

    @Test
    public void earnedBadgesAreCountedAndTheDatabaseClosedAgain() {
        BottonDAO dao = new BottonDAO(context);
        dao.insert(Arrays.asList(json("{'id':1,'name':'First','earned':true}", Botton.class),
                json("{'id':2,'name':'Second','earned':false}", Botton.class)));

        // Only badges with earned true are counted: 1 of 2.
        assertEquals(Integer.valueOf(1), dao.countEarned());
        // The private field "database" is read by name, so renaming it breaks this check. The DAO
        // must have closed it after the count.
        assertFalse(ReflectionHelpers.<SQLiteDatabase>getField(dao, "database").isOpen());
    }

    @Test
    public void eachPreferenceFlagKeepsItsOwnValue() {
        AppPreference preference = new AppPreference(context);
        // The flags are set to alternating values. If two setters shared a key, a later false
        // would overwrite a true that is checked below.
        preference.setRegisterTokenToServer(true);
        preference.setUnregisterTokenToServer(false);
        preference.setLoadOpinionScore(true);
        preference.setLoadAttributeOpinionScore(false);

        assertTrue(preference.isRegisterTokenToServer());
        assertTrue(preference.isLoadOpinionScore());
    }
}
