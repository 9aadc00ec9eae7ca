package com.selrilin.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Reads in a file and creates the equivalent query strings for simulating use
 * of a form generally using a autoexpand term box. Each line of the data file
 * should have four comma separated fields <p>
 * <code>[rank],[query],[# occurrences],[ignored]</code>
 * <p> Rank is of frequency descending order, 1st item is most frequent,
 * query is a String instance, and # occurrences is an integer. Lines
 * containing double quotes are skipped.
 * 
 */
public class QueryGeneratorWebUsageFile implements QueryGenerator {

    private static final Logger LOGGER = Logger.getLogger(
            QueryGeneratorWebUsageFile.class);
    File _file = null;

    private Random _rand;

    /**
     * constructor
     * 
     * @param file
     *            the file to read
     * @param random
     *            a source of randomness
     * 
     * @throws IOException
     *             signals access problems
     */
    public QueryGeneratorWebUsageFile(File file, Random random) throws IOException {
        _file = file;
        _rand = random;
        parse();
    }

    /**
     * constructor<br>
     * <p>
     * uses default source of randomness
     * 
     * @param file
     *            the file to read
     * @throws IOException
     *             signals that an error occurred
     */
    public QueryGeneratorWebUsageFile(File file) throws IOException {
        _file = file;
        _rand = new Random();
        parse();
    }

    /**
     * reads all lines of the file into the sorted query table
     * 
     * @throws IOException
     *             signals access problems
     */
    private void parse() throws IOException {

        LineReader reader = null;
        String line = null;

        try {
            reader = new LineReader(_file);

            while ((line = reader.readLine()) != null) {
                processLine(line);
            }
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } finally {

                if (_numLinesSkipped > 0) {
                    LOGGER.warn("number of lines skipped: " + _numLinesSkipped);
                } else if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("number of lines skipped: " + _numLinesSkipped);
                }

                reader = null;

                // This runs in the finally block, so the array is built even if reading failed
                // partway. Lines are parsed in file order with increasing start positions, so
                // sorting keeps file order.
                _queries = new QueryTriple[_queryList.size()];
                _queryList.toArray(_queries);
                Arrays.sort(_queries);
            }
        }
    }

    /**
     * @return a query based on relative weigth
     */
    @Override
    public String getNextQuery() {

        if ((_queries != null) && (_queries.length > 0)) {
            // Weighted pick: each query owns the range [before, before + count). For counts 5 and
            // 3 the ranges are [0,5) and [5,8), so a draw of 6 selects the second query. nextInt
            // requires a positive total.
            int trial = _rand.nextInt(_totalNumQueries);


            // Only the probe's _numBefore is compared, so the search finds the element whose range
            // contains trial. Zero-count queries have empty ranges and are never chosen.
            QueryTriple key = new QueryTriple(null, 0, trial, 0);

            int idx = Arrays.binarySearch(_queries, key);

            return _queries[idx]._query;

        } else {
            // Returned when no line parsed.
            return "cancer";
        }
    }

    @Override
    public String[] getAllQueries() {
        String[] ret = new String[_queries.length];

        for (int i = 0; i < _queries.length; i++) {
            ret[i] = _queries[i]._query;
        }

        return ret;
    }
    private QueryTriple[] _queries = null;
    private int _totalNumQueries = 0;
    private int _numLinesSkipped = 0;

    private String removeNonBasicLatinChars(String s) {

        if ((s != null) && (s.length() != 0)) {
            final Character.UnicodeBlock allow =
                    Character.UnicodeBlock.BASIC_LATIN;

            final StringBuilder builder = new StringBuilder();

            for (int i = 0; i < s.length(); ++i) {
                final char c = s.charAt(i);
                final Character.UnicodeBlock block = Character.UnicodeBlock.of(c);

                // Only Basic Latin characters (U+0000 to U+007F) are kept, e.g. "café" becomes
                // "caf".
                if (block.equals(allow)) {
                    builder.append(c);
                }
            }

            return builder.toString();

        } else {
            return "";
        }

    }

    private void processLine(String line) {

        // skip lines that contain double quotes
        if (line.indexOf('\"') == -1) {
            try {
                // StringTokenizer merges adjacent commas, so an empty field is not a token. For
                // example, "1,,5,x" has three tokens and is rejected as having fewer than four.
                StringTokenizer token = new StringTokenizer(line, ",");

                String rank = null;
                String query = null;
                String numOccurrences = null;

                if (token.hasMoreTokens()) {
                    rank = token.nextToken().trim(); // don't care, just look at order of lines

                    if (token.hasMoreTokens()) {
                        query = removeNonBasicLatinChars(token.nextToken()).trim();

                        if (token.hasMoreTokens()) {
                            numOccurrences = token.nextToken().trim();

                            if (!token.hasMoreTokens()) {
                                throw new LineFormatException(
                                        "line had < 4 tokens");
                            }

                            // don't care
                            token.nextToken();

                            if (token.hasMoreTokens()) {

                                throw new LineFormatException(
                                        "line had > 4 tokens");
                            }
                        }
                    }
                }
                // With fewer than three tokens, numOccurrences is still null, and parseInt throws
                // NumberFormatException. The line is then logged as a count problem.
                int num = Integer.parseInt(numOccurrences);

                // This query covers positions [before, _totalNumQueries) of the running total.
                int before = _totalNumQueries;
                _totalNumQueries += num;
                String trimmed = query.trim();

                QueryTriple triple =
                        new QueryTriple(trimmed, num, before,
                        _totalNumQueries);

                _queryList.add(triple);

            } catch (NumberFormatException nfe) {
                LOGGER.warn("trouble parsing numOccurrences for line: '" + line + "'");
            } catch (LineFormatException lfe) {
                LOGGER.warn("trouble parsing line: " + lfe.getMessage() +
                        ", had the wrong number of tokens: '" + line + "'");
            }

        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("skipping line: " + line);
            }
            ++_numLinesSkipped;
        }
    }

    private static class LineFormatException extends Exception {

        public LineFormatException(String s) {
            super(s);
        }
    }
    private ArrayList<QueryTriple> _queryList = new ArrayList<QueryTriple>();

    private static class QueryTriple implements Comparable<QueryTriple> {

        private int _numBefore;
        private int _numSoFar;
        private int _freq;
        private String _query;

        /**
         * Constructor
         * 
         * @param query
         *            the search query
         * 
         * @param freq
         *            frequency in list
         * 
         * @param numBefore
         *            number of queries before in list
         * 
         * @param numSoFar
         *            number of queries including this one
         * 
         */
        public QueryTriple(String query, int freq, int numBefore,
                int numSoFar) {
            _numBefore = numBefore;
            _numSoFar = numSoFar;
            _freq = freq;
            _query = query;
        }

        /**
         * Returns 0 when the other triple's start lies in [_numBefore, _numSoFar). This is meant
         * only for the binary-search probe, not as a general ordering.
         */
        @Override
        public int compareTo(QueryTriple trip) {
            if (_numBefore > trip._numBefore) {
                return 1;
            } else if (_numSoFar > trip._numBefore) {
                // the other position falls inside this query's range,
                // so we say they are equal
                return 0;
            } else {
                return -1;
            }
        }
    }
}
