/*
 * Robolectric tests of the data layer, driven through the view models and the repository: notes
 * add, edit and remove; the header note and paged list; positional and keyed paging; month
 * separators; search; and records and images. Writes complete on background threads, so results
 * are awaited with observe or TestSupport.waitFor while the main looper is idled. Direct queries
 * run off the main thread via onDisk. tearDown drops the static database and repository so the
 * next test builds fresh instances.
 */
package com.lorlemex.mobily.dj.data;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;
import androidx.paging.PositionalDataSource;

import com.lorlemex.mobily.dj.TestSupport;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.data.database.entity.Record;
import com.lorlemex.mobily.dj.data.viewmodel.GalleryViewModel;
import com.lorlemex.mobily.dj.data.viewmodel.NoteViewModel;
import com.lorlemex.mobily.dj.data.viewmodel.NotesListViewModel;
import com.lorlemex.mobily.dj.data.viewmodel.RecordsListViewModel;
import com.lorlemex.mobily.dj.data.viewmodel.ViewModelFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.lorlemex.mobily.dj.TestSupport.day;
import static com.lorlemex.mobily.dj.TestSupport.note;
import static com.lorlemex.mobily.dj.TestSupport.onDisk;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private ViewModelFactory factory;
    private NotesListViewModel notes;
    private AppRepository repository;

    @Before
    public void setUp() {
        factory = InjectorUtils.provideViewModelFactory(RuntimeEnvironment.getApplication());
        notes = factory.create(NotesListViewModel.class);
        repository = AppRepository.getInstance(null, null, null);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private long add(Note n) {
        return TestSupport.addNote(n);
    }

    /**
     * observeForever records the latest value. waitFor idles the main looper so LiveData can
     * deliver, and this returns the first value that satisfies until.
     */
    private static <T> T observe(LiveData<T> live, Predicate<T> until) {
        AtomicReference<T> value = new AtomicReference<>();
        live.observeForever(value::set);
        TestSupport.waitFor(() -> until.test(value.get()));
        return value.get();
    }

    private static List<String> titles(List<Note> list) {
        List<String> titles = new ArrayList<>();
        for (Note n : list) {
            // Null entries are kept as null so the list stays the same length as its source.
            titles.add(n == null ? null : n.getTitle());
        }
        return titles;
    }

    /**
     * Reads up to 100 notes by position straight from the repository, newest first.
     */
    private List<String> allTitles() throws Exception {
        return titles(onDisk(() -> repository.getNotes(0, 100)));
    }

    @Test
    public void notesAddEditRemoveHeaderAndPagedList() throws Exception {
        long a = add(note("a", "x", day(2026, 0, 5)));
        Note b = note("b", "y", day(2026, 1, 2));
        long bId = add(b);
        Note c = note("c", "z", day(2026, 1, 3));
        add(c);
        // Ids are assigned in insertion order, so the second note gets the first note's id plus
        // one.
        assertEquals(a + 1, bId);

        // The header note is the newest by date: "c", dated 3 February, beats "b" on 2 February
        // and "a" on 5 January.
        assertEquals("c", observe(notes.getHeaderNote(), n -> n != null).getTitle());
        PagedList<Note> paged = observe(notes.getAllNotes(), l -> l != null && l.size() == 3);
        assertEquals(Arrays.asList("c", "b", "a"), titles(paged));

        NoteViewModel noteViewModel = factory.create(NoteViewModel.class);
        Note loaded = observe(noteViewModel.getNote((int) bId), n -> n != null);
        assertEquals("y", loaded.getText());
        loaded.setTitle("b2");
        // Edit, remove by object and remove by id are all asynchronous. The loop below polls until
        // only the renamed note is left.
        notes.editNote(loaded);
        notes.removeNote(c);
        notes.removeNote((int) a);
        TestSupport.waitFor(() -> {
            try {
                return allTitles().equals(Arrays.asList("b2"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void noteDataSourceLoadsByPositionAndInvalidatesOnChange() throws Exception {
        add(note("old", "", day(2026, 0, 1)));
        add(note("mid", "", day(2026, 0, 2)));
        add(note("new", "", day(2026, 0, 3)));
        NoteDataSource source = (NoteDataSource) new NoteDataSource.NoteDataSourceFactory(repository).create();

        List<Note> initial = new ArrayList<>();
        onDisk(() -> {
            // Requests start position 1 and load size 2 with page size 2 and placeholders off. In
            // newest-first order, position 1 is "mid", followed by "old". With placeholders off,
            // only the two-argument onResult is expected.
            source.loadInitial(new PositionalDataSource.LoadInitialParams(1, 2, 2, false),
                    new PositionalDataSource.LoadInitialCallback<Note>() {
                        @Override
                        public void onResult(List<Note> data, int position, int totalCount) {
                        }

                        @Override
                        public void onResult(List<Note> data, int position) {
                            assertEquals(1, position);
                            initial.addAll(data);
                        }
                    });
            return null;
        });
        assertEquals(Arrays.asList("mid", "old"), titles(initial));

        List<Note> range = new ArrayList<>();
        onDisk(() -> {
            // Start position 0 with load size 1 yields just the newest note, "new".
            source.loadRange(new PositionalDataSource.LoadRangeParams(0, 1),
                    new PositionalDataSource.LoadRangeCallback<Note>() {
                        @Override
                        public void onResult(List<Note> data) {
                            range.addAll(data);
                        }
                    });
            return null;
        });
        assertEquals(Arrays.asList("new"), titles(range));

        assertFalse(onDisk(source::isInvalid));
        // addNote returns only after the id is set, so the insert has finished and the source must
        // already report itself invalid.
        add(note("newer", "", day(2026, 0, 4)));
        assertTrue(onDisk(source::isInvalid));
    }

    @Test
    public void createNewInsertsMonthSeparatorsAndSetsWeekFlags() {
        NoteDataSource source = new NoteDataSource(repository);
        Note a = note("a", "", day(2026, 0, 5));
        Note b = note("b", "", day(2026, 0, 5));
        Note c = note("c", "", day(2026, 1, 2));
        // A separator with an empty title is inserted before each month's first note and carries
        // that note's date. Of a and b, which share 5 January, only a gets the week flag 1. c
        // opens February and gets 1 as well.
        List<Note> result = source.createNew(Arrays.asList(a, b, c));
        assertEquals(Arrays.asList("", "a", "b", "", "c"), titles(result));
        assertEquals(day(2026, 0, 5), result.get(0).getDate());
        assertEquals(1, a.getMustWeekShow());
        assertEquals(0, b.getMustWeekShow());
        assertEquals(1, c.getMustWeekShow());
        assertEquals(day(2026, 1, 2), result.get(3).getDate());

        // The same month of the next year still starts a new section.
        Note lastYear = note("y1", "", day(2025, 0, 9));
        Note thisYear = note("y2", "", day(2026, 0, 10));
        assertEquals(Arrays.asList("", "y1", "", "y2"),
                titles(source.createNew(Arrays.asList(lastYear, thisYear))));
        // The first note of a new section has its week flag set even though the previous section
        // ended only a day earlier in calendar terms.
        assertEquals(1, thisYear.getMustWeekShow());
    }

    @Test
    public void keyedPagingAroundADate() throws Exception {
        for (int i = 1; i <= 5; i++) {
            add(note("n" + i, "", day(2026, 2, i)));
        }
        // The notes sit on 1 to 5 March. In newest-first order, "before" 3 March means the newer
        // notes and "after" means the older ones.
        Long d3 = day(2026, 2, 3);
        assertEquals(Arrays.asList("n5", "n4"), titles(onDisk(() -> repository.notesInitial(2))));
        // With a limit of 1, only the nearest newer note, n4, is returned. With a limit of 5, both
        // newer notes come back, still newest first.
        assertEquals(Arrays.asList("n4"), titles(onDisk(() -> repository.notesLoadBefore(d3, 1))));
        assertEquals(Arrays.asList("n5", "n4"), titles(onDisk(() -> repository.notesLoadBefore(d3, 5))));
        assertEquals(Arrays.asList("n2", "n1"), titles(onDisk(() -> repository.notesLoadAfter(d3, 2))));
        // Both counts are strict. Two notes are newer than 3 March (n4, n5), and only n1 is older
        // than 2 March.
        assertEquals(2, (int) onDisk(() -> repository.notesCountBefore(d3)));
        assertEquals(1, (int) onDisk(() -> repository.notesCountAfter(day(2026, 2, 2))));
    }

    @Test
    public void searchFindsPatternInTitleOrTextNewestFirst() {
        add(note("ABC day", "plain", day(2026, 0, 1)));
        add(note("other", "text with xabcx", day(2026, 0, 2)));
        add(note("nothing", "here", day(2026, 0, 3)));
        // The pattern is a LIKE pattern with % wildcards. It matches "ABC day" in a title despite
        // the case and "xabcx" in a text, and the results are listed newest first.
        PagedList<Note> found = observe(notes.searchNotes("%abc%"), l -> l != null && l.size() == 2);
        assertEquals(Arrays.asList("other", "ABC day"), titles(found));
    }

    @Test
    public void recordsAndImagesAddEditRemoveNewestFirst() {
        RecordsListViewModel records = factory.create(RecordsListViewModel.class);
        Record first = new Record();
        first.setName("first");
        first.setDate(1000);
        Record second = new Record();
        second.setName("second");
        second.setDate(2000);
        AtomicLong id = new AtomicLong();
        records.addRecord(first, id::set);
        TestSupport.waitFor(() -> id.get() > 0);
        first.setId((int) id.get());
        // A null callback is accepted when the caller does not need the new id.
        records.addRecord(second, null);
        // Records are listed by date, highest first, so "second" (2000) comes before "first"
        // (1000).
        List<Record> listed = observe(records.getRecords(), l -> l != null && l.size() == 2);
        assertEquals("second", listed.get(0).getName());
        first.setName("renamed");
        records.editRecord(first);
        // The edit is matched by the id set on "first" above, and the renamed record stays at
        // index 1.
        observe(records.getRecords(), l -> l != null && l.size() == 2 && "renamed".equals(l.get(1).getName()));
        records.removeRecord(listed.get(0));
        observe(records.getRecords(), l -> l != null && l.size() == 1);

        GalleryViewModel gallery = factory.create(GalleryViewModel.class);
        // Before any images are added, the images LiveData has no value yet.
        assertNull(gallery.getImages().getValue());
        gallery.addImages(Arrays.asList(new Image("/a.jpg", "a", 10), new Image("/b.jpg", "b", 30)));
        AtomicLong imageId = new AtomicLong();
        Image c = new Image("/c.jpg", "c", 20);
        gallery.addImage(c, imageId::set);
        List<Image> images = observe(gallery.getImages(), l -> l != null && l.size() == 3);
        // Images come back ordered by the third constructor argument, highest first: b (30), c
        // (20), a (10).
        assertEquals(Arrays.asList("b", "c", "a"),
                Arrays.asList(images.get(0).getName(), images.get(1).getName(), images.get(2).getName()));
        // Setting the id from the callback lets editImage find the stored row. After b is removed,
        // the renamed "c2" is first.
        c.setId((int) imageId.get());
        c.setName("c2");
        gallery.editImage(c);
        gallery.removeImage(images.get(0));
        observe(gallery.getImages(), l -> l != null && l.size() == 2 && "c2".equals(l.get(0).getName()));
    }
}
