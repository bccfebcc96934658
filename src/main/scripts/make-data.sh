#!/usr/bin/env bash
# Builds the Lucene indexes of the shipped corpora and trains the random forest models from
# data/qdiff-model/train.arff, one per iteration and sample, each on its own resample.
# Argument: the classpath (target/classes and the dependencies).
set -e
cp="$1"
home=data
repo=eclipse.jdt.debug
for level in class method; do
    java -cp "$cp" qd.core.CorpusIndexer $home/corpus/norm-$level/$repo $home/lucene/index-$level/$repo
done
models=$home/qdiff-model/resampled-model
mkdir -p $models
for iteration in 1 2; do
    for sample in $(seq 9); do
	java -cp "$cp" weka.filters.supervised.instance.Resample -S $((iteration * 10 + sample)) -Z 100 -c last \
	    -i $home/qdiff-model/train.arff -o $models/resample.arff
	java -cp "$cp" weka.classifiers.trees.RandomForest -S $sample -t $models/resample.arff \
	    -d $models/rf-iter-$iteration-sample-$sample.model -no-cv > /dev/null
    done
done
rm $models/resample.arff
